/*
 * Stand-in for Google Maps' BitmapDescriptor: the image of a marker, here the drawable resource
 * it names. The stand-in map draws nothing, so it is only kept.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
