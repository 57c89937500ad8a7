package com.solsatra.glads;

import android.webkit.WebView;

/**
 * Runs on the view's thread once a programmatic ad's url has been handed to its command: the view
 * stays on the ad instead of going on loading the url.
 */
final class ProgrammaticUrlTask implements Runnable {
    private WebView view;

    ProgrammaticUrlTask(ProgrammaticConfig config, WebView view, String url) {
        this.view = view;
    }

    @Override
    public void run() {
        view.stopLoading();
    }
}
