/*
 * Stand-in for Google Play services' LocationRequest: how often and after how much movement the
 * stand-in fused location provider asks the device's LocationManager for fixes. That takes
 * neither a fastest interval nor a priority, so they are not kept.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long mInterval;
    float mSmallestDisplacement;

    public void setInterval(long millis) {
        mInterval = millis;
    }

    public void setFastestInterval(long millis) {
    }

    public void setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
    }

    public void setPriority(int priority) {
    }
}
