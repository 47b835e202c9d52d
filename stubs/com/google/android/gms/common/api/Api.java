/*
 * Stand-in for Google Play services' Api: names one service of the Play services app that a
 * GoogleApiClient is built with. The stand-in client needs none of them to connect.
 */
package com.google.android.gms.common.api;

public final class Api {
}
