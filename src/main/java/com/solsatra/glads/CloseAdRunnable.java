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
            if (GLAdFullScreen.fullscreenContainer.getParent() != null) {
                ((ViewGroup) GLAdFullScreen.fullscreenContainer.getParent()).removeView(GLAdFullScreen.fullscreenContainer);
            }
        }
        WebView view = GLAdFullScreen.webView;
        GLAdFullScreen.access$2400(null);
        GLAdFullScreen.access$3100(null);
        GLAdFullScreen.access$3000(null);
        GLAdFullScreen.access$3200(null);
        GLAdFullScreen.access$2900(false);
        GLAdFullScreen.access$2700(false);
        if (view != null) {
            GLAdFullScreen.access$3300(view);
        }
        if (GLAdFullScreen.isActivityMode && GLAdFullScreen.activity != null) {
            GLAdFullScreen.activity.finish();
        }
    }
}
