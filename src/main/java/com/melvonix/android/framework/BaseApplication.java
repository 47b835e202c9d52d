/*
 * Application subclass that holds one shared Google Analytics tracker: setDefaultTracker builds it
 * from a tracker id with exception reporting on, and getDefaultTracker returns it, or null before
 * the first set.
 */
package com.melvonix.android.framework;

import android.app.Application;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BaseApplication extends Application {
    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        return mTracker;
    }

    /**
     * Each call replaces the tracker; both methods lock the application, so a reader waits until
     * setup finishes.
     */
    synchronized public void setDefaultTracker(@NonNull String trackerId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        mTracker = analytics.newTracker(trackerId);
        mTracker.enableExceptionReporting(true);

        analytics.setLocalDispatchPeriod(1);
    }
}
