/*
 * A favourite pin as listed by the backend, every field a string.
 */
package com.ixtafen.model;

public class FavoritePin {
    public String pinId, pinTypeId, businessName, address, miles;
}
