package com.solsatra.glads;

/**
 * Pauses the fullscreen ad's page while its activity is paused.
 */
final class PauseWebViewRunnable implements Runnable {
    @Override
    public void run() {
        if (GLAdFullScreen.webView != null) {
            GLAdFullScreen.webView.onPause();
        }
    }
}
