package com.solsatra.glads;

/**
 * The fullscreen ad's video player (the page starts it through Android.playVideo).
 */
final class VASTFullScreen {
    /** Goes on with the video that was playing when the game was paused. */
    static void resume() {
        if (GLAdFullScreen.videoPlaying && GLAdFullScreen.videoView != null) {
            GLAdFullScreen.videoView.resume();
        }
    }
}
