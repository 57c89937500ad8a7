/*
 * Small working replacement for the Android wrapper's context provider, which is outside code
 * that can't be had. It holds only the members that the project's code calls.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;

public final class AppContextProvider {
    private static Activity activity;

    private AppContextProvider() {
    }

    /** The game activity hands itself in when it is created. */
    public static void setActivity(Activity game) {
        activity = game;
    }

    /** The running game activity. */
    public static Activity getActivity() {
        return activity;
    }

    /** The game activity, so that activities started from it need no new task. */
    public static Context getContext() {
        return activity;
    }

    /** Opens a resource that is packed with the application's classes, or returns null. */
    public static InputStream getResourceAsStream(String name) {
        return AppContextProvider.class.getResourceAsStream(name);
    }
}
