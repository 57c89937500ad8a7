/*
 * Stand-in for the tracking service's client; the service isn't rebuilt. Once init ran it keeps the
 * last 100 events (id, user, language and values) in memory and sends nothing.
 */
package com.solsatra.android2d.tracking;

import java.util.ArrayDeque;
import java.util.Arrays;

public final class Tracker {
    private static Tracker instance;
    private static String userName;
    private static String language;
    private final ArrayDeque<String> events = new ArrayDeque<>();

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
        userName = name;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static void addEvent(int id, String[] values) {
        trackEvent(id, values);
    }

    public static synchronized void trackEvent(int id, Object[] values) {
        if (instance != null) {
            if (instance.events.size() == 100) {
                instance.events.removeFirst();
            }
            instance.events.addLast(id + " " + userName + " " + language + " " + Arrays.toString(values));
        }
    }
}
