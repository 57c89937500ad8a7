/*
 * Plain stand-in for the tracking service's client; the service isn't rebuilt. init marks it
 * running (TrackingManager is there from then on); it keeps and sends no events.
 */
package com.solsatra.android2d.tracking;

public final class Tracker {
    private static Tracker instance;

    private Tracker() {
    }

    public static void init() {
        if (instance == null) {
            instance = new Tracker();
        }
    }

    public static Tracker getInstance() {
        return instance;
    }

    public static void setUserName(String name) {
    }

    public static void setLanguage(String lang) {
    }

    public static void addEvent(int id, String[] values) {
        trackEvent(id, values);
    }

    public static void trackEvent(int id, Object[] values) {
    }
}
