package com.solsatra.glads;

/**
 * Not-display reason for a page that the web view failed to load (the network error reason).
 */
final class AdErrors {
    static final int WEBVIEW_ERROR = 207943;
}
