/*
 * Stand-in for Google Play services' location LocationListener: hears the fixes that the
 * stand-in fused location provider forwards from the device's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
