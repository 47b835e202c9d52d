/*
 * Stand-in for Google Maps' UiSettings: keeps the map control switches the code sets. The
 * stand-in map draws no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    boolean mZoomGesturesEnabled = true;
    boolean mMapToolbarEnabled = true;
    boolean mMyLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
