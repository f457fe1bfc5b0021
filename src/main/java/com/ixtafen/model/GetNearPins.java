/*
 * The getNearPins answer: a status, the nearby pins, and the user.
 */
package com.ixtafen.model;

import java.util.ArrayList;

public class GetNearPins {
    public String statusId;
    public ArrayList<Pin> pins = new ArrayList<>();
    public User user;
}
