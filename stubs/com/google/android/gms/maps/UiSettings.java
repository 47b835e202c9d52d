/*
 * Stand-in for Google Maps' UiSettings: the map control switches the code sets. The stand-in map
 * draws no controls, so they are not kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
