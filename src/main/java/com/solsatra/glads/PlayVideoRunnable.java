/*
 * Builds a black, full-size RelativeLayout with a centred VideoView, lays it over the fullscreen
 * container and starts the stored video url. On completion the video end is reported before the
 * back handler runs. On an error only the back handler runs, so no end is reported.
 * CloseAdRunnable later stops and clears the static videoView, videoContainer and videoPlaying
 * fields that are set here.
 */
package com.solsatra.glads;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Plays the video that the fullscreen page asked for over the page. When it ends, fails or Back is
 * pressed, GLAdFullScreen$JSInterface.handleBackKey removes it and calls the page's callback.
 */
final class PlayVideoRunnable implements Runnable {
    private GLAdFullScreen$JSInterface owner;
    private String video;

    PlayVideoRunnable(GLAdFullScreen$JSInterface owner, String video, String onStopCallback, String poster, Bitmap bitmap) {
        this.owner = owner;
        this.video = video;
    }

    @Override
    public void run() {
        // Without a container there is nothing to lay the video over, so no field is set.
        if (GLAdFullScreen.fullscreenContainer == null) {
            return;
        }
        GLAdFullScreen.videoContainer = new RelativeLayout(owner.context);
        GLAdFullScreen.videoContainer.setBackgroundColor(0xff000000);
        GLAdFullScreen.videoView = new VideoView(owner.context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        GLAdFullScreen.videoContainer.addView(GLAdFullScreen.videoView, params);
        GLAdFullScreen.fullscreenContainer.addView(GLAdFullScreen.videoContainer, -1, -1);
        GLAdFullScreen.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                GLAdFullScreen.reportVideoEnd();
                GLAdFullScreen$JSInterface.handleBackKey();
            }
        });
        GLAdFullScreen.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int what, int extra) {
                GLAdFullScreen$JSInterface.handleBackKey();
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener afterwards.
                return true;
            }
        });
        GLAdFullScreen.videoView.setVideoURI(Uri.parse(video));
        GLAdFullScreen.videoPlaying = true;
        GLAdFullScreen.videoView.start();
    }
}
