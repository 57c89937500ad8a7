/*
 * Plain stand-in for the wrapper's activity state tracker (com.solsatra.android.wrapper.ActivityStateHelper).
 */
package com.solsatra.android.wrapper;

import android.app.Activity;

public final class ActivityStateHelper {
    private ActivityStateHelper() {
    }

    public static void update(Activity activity) {
    }

    public static void onFocusGained(Activity activity) {
    }
}
