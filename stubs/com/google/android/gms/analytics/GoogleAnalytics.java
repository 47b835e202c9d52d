/*
 * Stand-in for Google Analytics' GoogleAnalytics: makes in-memory Trackers. Nothing is sent
 * anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics sInstance;

    private int mLocalDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        Log.d(TAG, "newTracker: " + trackingId);
        return new Tracker(trackingId);
    }

    /**
     * Only stores the period, unlike the real library, which dispatches queued hits on it.
     */
    public void setLocalDispatchPeriod(int seconds) {
        mLocalDispatchPeriod = seconds;
        Log.d(TAG, "setLocalDispatchPeriod: " + seconds);
    }
}
