package com.solsatra.glads;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Keeps the ad page's console messages out of the log.
 */
final class CustomWebChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        return true;
    }
}
