/*
 * Stand-in for Google Tag Manager's DataLayer: keeps the events pushed to it in memory, each with
 * its name under "event", and logs them. Events may be pushed from any thread.
 */
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    private static final String TAG = "DataLayer";

    private final List<Map<String, Object>> mPushedEvents = new ArrayList<>();

    DataLayer() {
    }

    /**
     * Builds a map from alternating keys and values.
     */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> event = new HashMap<>(update);
        event.put("event", eventName);
        mPushedEvents.add(event);
        Log.d(TAG, "pushEvent: " + event);
    }

    public synchronized List<Map<String, Object>> getPushedEvents() {
        return new ArrayList<>(mPushedEvents);
    }
}
