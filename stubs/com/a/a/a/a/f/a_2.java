/*
 * Plain stand-in for the obfuscated viewability SDK's ad session (com.a.a.a.a.f.a_2). The real SDK
 * reports to its own servers; this one reports nowhere.
 */
package com.a.a.a.a.f;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

public final class a_2 {
    public a_2(Context context, d partner, boolean video) {
    }

    /** Registers the web view that shows the ad. */
    public void a(WebView view, Activity activity) {
    }
}
