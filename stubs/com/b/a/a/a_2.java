/*
 * Plain stand-in for the obfuscated viewability SDK's factory (com.b.a.a.a_2): it makes trackers for
 * web views. The real SDK reports to its own servers; this one reports nowhere.
 */
package com.b.a.a;

import android.app.Activity;
import android.webkit.WebView;

public final class a_2 {
    private a_2() {
    }

    public static a_2 o(Activity activity) {
        return new a_2();
    }

    /** Makes a tracker for the given web view. */
    public b h(WebView view) {
        return new b();
    }
}
