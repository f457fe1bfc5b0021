package com.ixtafen.model;

public class FilterItem {
    /** The pin type id sent in filter_type_ids. */
    public String itemId;
    public String itemName;
    public int itemIcon;
    /** A label shown on rows that only pro users may switch. */
    public String proUser;
    public boolean iconStatus;
}
