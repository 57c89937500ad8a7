/*
 * Tears down the fullscreen ad's shared static state in a fixed order: the video is stopped first,
 * then the container is emptied and detached, then the stored references are cleared. The web view
 * is destroyed only after that, and the activity is finished last.
 */
package com.solsatra.glads;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Takes the fullscreen ad off the screen: stops its video, removes its views, ends its viewability
 * session and finishes its activity.
 */
final class CloseAdRunnable implements Runnable {
    @Override
    public void run() {
        if (GLAdFullScreen.videoView != null) {
            GLAdFullScreen.videoView.stopPlayback();
            GLAdFullScreen.videoView = null;
        }
        GLAdFullScreen.videoPlaying = false;
        GLAdFullScreen.videoContainer = null;
        if (GLAdFullScreen.fullscreenContainer != null) {
            GLAdFullScreen.fullscreenContainer.removeAllViews();
            // A container that is already detached has no parent, so the removal is skipped
            // instead of casting null.
            if (GLAdFullScreen.fullscreenContainer.getParent() != null) {
                ((ViewGroup) GLAdFullScreen.fullscreenContainer.getParent()).removeView(GLAdFullScreen.fullscreenContainer);
            }
        }
        // Kept in a local before the clear calls run, so destroyWebView still gets this view
        // whatever those calls set.
        WebView view = GLAdFullScreen.webView;
        GLAdFullScreen.clearFullscreenContainer(null);
        GLAdFullScreen.clearWebView(null);
        GLAdFullScreen.clearLayoutParams(null);
        GLAdFullScreen.clearAvidAdSession(null);
        GLAdFullScreen.clearSetupDone(false);
        GLAdFullScreen.clearCloseSent(false);
        if (view != null) {
            GLAdFullScreen.destroyWebView(view);
        }
        // Finishing happens only in activity mode and only when an activity is set.
        if (GLAdFullScreen.isActivityMode && GLAdFullScreen.activity != null) {
            GLAdFullScreen.activity.finish();
        }
    }
}
