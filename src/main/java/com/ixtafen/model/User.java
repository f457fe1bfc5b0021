/*
 * The user record kept under "USER": an id and a pro flag.
 */
package com.ixtafen.model;

public class User {
    public String userId;
    public String isProUser;
}
