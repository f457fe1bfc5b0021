/*
 * The getFavoritePinDetails answer: a status, a message, and favourite pins.
 */
package com.ixtafen.model;

import java.util.ArrayList;

public class GetFavoritePins {
    public String statusId, message;
    public ArrayList<FavoritePin> favorityPins = new ArrayList<>();
}
