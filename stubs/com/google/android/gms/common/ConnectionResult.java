/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of a failed connection. The
 * stand-in client never fails to connect, so nothing makes one; callers only name the type.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
