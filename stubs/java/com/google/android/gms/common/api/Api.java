/* Stand-in for Google Play services (see README): the served AARs need AndroidX and a device's Play services app. */
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built with. */
public class Api {
}
