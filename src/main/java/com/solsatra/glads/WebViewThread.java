package com.solsatra.glads;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Destroys a closed ad's web view on the main thread, after the close has run.
 */
final class WebViewThread extends Thread {
    private WebView view;

    WebViewThread(WebView view) {
        this.view = view;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                view.destroy();
            }
        });
    }
}
