/*
 * Stand-in for the game's tracking service (com.solsatra.android2d.tracking.TrackingManager), whose
 * servers can't be had: events are written to the log instead of being sent. No event is excluded.
 */
package com.solsatra.android2d.tracking;

import android.util.Log;

import java.util.Arrays;

public final class TrackingManager {
    private static final TrackingManager instance = new TrackingManager();

    private TrackingManager() {
    }

    public static TrackingManager getInstance() {
        return instance;
    }

    public static void sendEvent(int eventId, Object[] data) {
        Log.i("Tracking", eventId + " " + Arrays.deepToString(data));
    }

    public static boolean isEventExcluded(int eventId) {
        return false;
    }
}
