/* Stand-in for Google Play services maps (see README): the served AARs need AndroidX and a device's Play services app. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
