package com.ixtafen.model;

public class Pin {
    public String pinId, pinTypeId;
    public double latitude, longitude;
    public int verifyCount;
    public String miles, websiteUrl, couponsUrl, businessName, phoneNumber, address;
    /** Milliseconds since the epoch, as Utils.formatDate reads them. */
    public String createdOn, modifiedOn;
    /** "0" or "1". */
    public String isFavourite, poePinFinalStatus, isVeryfiedByMe;
}
