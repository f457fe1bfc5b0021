/* Stand-in for Google Play services maps (see README): the served AARs need AndroidX and a device's Play services app. */
package com.google.android.gms.maps;

/** The stand-in map draws no controls, so there is nothing to switch. */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
