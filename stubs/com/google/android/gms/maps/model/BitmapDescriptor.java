/*
 * Stand-in for Google Maps' BitmapDescriptor: the image of a marker. The stand-in map draws
 * nothing, so no image is kept.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
