package com.solsatra.android.GloftMC4M;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

/** 
  *  Implementation of the onError callback: leaves the video and returns to the web view
  */
final class MediaErrorHandler implements MediaPlayer.OnErrorListener {
	/** Video setup this listener belongs to */
	private VideoSetupRunnable host;
	/** Loading prompt dismissed by this listener */
	private ProgressDialog	progressDialog;

	MediaErrorHandler(VideoSetupRunnable vsr, ProgressDialog pD) {
		host = vsr;
		progressDialog = pD;
	}
	
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		
		// The prompt may already be closed, so it is dismissed only while still showing.
		if(progressDialog.isShowing()) progressDialog.dismiss();
			host.jsInterface.videos.videoPlaying = false;
			host.jsInterface.videos.setContentView(host.jsInterface.videos.mainLayout);
			host.jsInterface.videos.videoView = null;
			host.jsInterface.videos.webView.loadUrl("javascript:"+host.backCallback+"()");
		// Returning true marks the error as handled, so MediaPlayer does not go on to call the
		// completion listener.
		return true;
	}
}
