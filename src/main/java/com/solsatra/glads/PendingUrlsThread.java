package com.solsatra.glads;

import java.util.Vector;

/**
 * Requests a programmatic ad's click tracking urls and drops the ones sent from the settings.
 */
final class PendingUrlsThread extends Thread {
    private ProgrammaticConfig config;
    private Vector<String> urls;

    PendingUrlsThread(ProgrammaticConfig config, Vector<String> urls) {
        this.config = config;
        this.urls = urls;
    }

    @Override
    public void run() {
        for (String url : urls) {
            AdWebViewClient.resolveRedirect(url);
        }
        config.pendingUrls.removeAll(urls);
    }
}
