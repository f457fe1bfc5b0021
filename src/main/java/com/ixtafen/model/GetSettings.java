/*
 * The getSettings answer, mapped to its status field only.
 */
package com.ixtafen.model;

public class GetSettings {
    public String statusId;
}
