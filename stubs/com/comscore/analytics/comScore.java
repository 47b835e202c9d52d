/*
 * Stand-in for the comScore analytics SDK: keeps in memory whether the app is in the foreground,
 * as the code reports it, and logs it. Nothing is sent anywhere.
 */
package com.comscore.analytics;

import android.util.Log;

public class comScore {

    private static final String TAG = "comScore";

    private static boolean sInForeground;

    private comScore() {
    }

    public static synchronized void onEnterForeground() {
        sInForeground = true;
        Log.d(TAG, "onEnterForeground");
    }

    public static synchronized void onExitForeground() {
        sInForeground = false;
        Log.d(TAG, "onExitForeground");
    }
}
