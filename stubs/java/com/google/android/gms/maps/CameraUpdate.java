/* Stand-in for Google Play services maps (see README): the served AARs need AndroidX and a device's Play services app. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where the camera looks once the update is applied. */
public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
