/*
 * Stand-in for the ad tracking manager; the service isn't rebuilt. It is there once the tracking
 * client (Tracker) runs, hands events to it, and excludes none.
 */
package com.solsatra.android2d.tracking;

public final class TrackingManager {
    private static final TrackingManager INSTANCE = new TrackingManager();

    private TrackingManager() {
    }

    public static TrackingManager getInstance() {
        return Tracker.getInstance() != null ? INSTANCE : null;
    }

    public static boolean isEventExcluded(Object eventId) {
        return false;
    }

    public static void sendEvent(int id, Object[] values) {
        Tracker.trackEvent(id, values);
    }
}
