/* Stand-in for Google Play services (see README): the served AARs need AndroidX and a device's Play services app. */
package com.google.android.gms.common;

/** Never handed out: the stand-in's connection does not fail. */
public class ConnectionResult {
}
