/*
 * Stand-in for Google Mobile Ads' AdSize: an ad's width and height in dp. The stand-in ad view
 * takes its size from its layout params, so nothing reads them.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public AdSize(int width, int height) {
    }
}
