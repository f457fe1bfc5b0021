/*
 * The getMapPinDetailsById answer: a status and a list of pins.
 */
package com.ixtafen.model;

import java.util.ArrayList;

public class GetMapPinDetails {
    public String statusId;
    public ArrayList<Pin> pins = new ArrayList<>();
}
