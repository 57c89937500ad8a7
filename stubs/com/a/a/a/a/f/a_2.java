/*
 * Stand-in for the obfuscated viewability SDK's ad session (com.a.a.a.a.f.a_2). The real SDK reports
 * to its own servers; this one only keeps the view and activity it was given.
 */
package com.a.a.a.a.f;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

public final class a_2 {
    public final Context context;
    public final d partner;
    public final boolean video;
    public WebView adView;
    public Activity activity;

    public a_2(Context context, d partner, boolean video) {
        this.context = context;
        this.partner = partner;
        this.video = video;
    }

    /** Registers the web view that shows the ad. */
    public void a(WebView view, Activity activity) {
        adView = view;
        this.activity = activity;
    }
}
