/*
 * Stand-in for the obfuscated viewability SDK's web view tracker (com.b.a.a.b).
 */
package com.b.a.a;

import android.webkit.WebView;

public final class b {
    public final WebView view;
    public boolean tracking;

    b(WebView view) {
        this.view = view;
    }

    /** Starts tracking the view. */
    public void KD() {
        tracking = true;
    }
}
