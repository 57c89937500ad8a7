/*
 * Placeholder so that IgpLauncher and DemoUnlock compile in the shell branch; the online branch
 * owns IGP and its version replaces this one at merge.
 */
package com.solsatra.android2d.igp;

import android.util.Log;

public final class IGP {
    public static boolean busy;
    private static IGP instance;

    public static Object getInstance() {
        return instance;
    }

    public static void log(String s) {
        Log.i("IGP", s);
    }
}
