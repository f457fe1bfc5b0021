/*
 * One stored setting; HomeActivity reads the isEnabled flag of type 1.
 */
package com.ixtafen.model;

public class Setting {
    public int settingTypeId;
    public String name;
    public int radius;
    public boolean isEnabled;
}
