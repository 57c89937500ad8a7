/*
 * Stand-in for the wrapper's activity state tracker (com.solsatra.android.wrapper.ActivityStateHelper):
 * it keeps the activity that last changed state and whether it has focus.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;

public final class ActivityStateHelper {
    private ActivityStateHelper() {
    }

    public static Activity current;
    public static boolean focused;

    public static void update(Activity activity) {
        current = activity;
        focused = activity.hasWindowFocus();
    }

    public static void onFocusGained(Activity activity) {
        current = activity;
        focused = true;
    }
}
