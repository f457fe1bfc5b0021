/*
 * The status and message answer used by four of SbAPI's calls.
 */
package com.ixtafen.model;

public class PinResponse {
    public String statusId, message;
}
