package com.ixtafen.interfaces;

/**
 * Told the user's pro flag once the server has answered.
 */
public interface OnServiceLoaded {
    void onComplete(String isProUser);
}
