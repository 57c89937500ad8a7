package com.solsatra.android.GloftMC4M;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

/** 
 * Implementation of the onCompletion callback for the video wrapper 
 */
final class MediaCompletionHandler implements MediaPlayer.OnCompletionListener {
	/** Video setup this listener belongs to */
	private VideoSetupRunnable host;
	/** Loading prompt dismissed by this listener */
	private ProgressDialog	progressDialog;

	MediaCompletionHandler(VideoSetupRunnable vsr, ProgressDialog pD) {
		host = vsr;
		progressDialog = pD;
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp) {
		
		// The prompt may already be closed, so it is dismissed only while still showing.
		if(progressDialog.isShowing()) progressDialog.dismiss();
	
		host.jsInterface.videos.videoPlaying = false;
	    // Return to the main layout and notify the page that the video has completed
	    host.jsInterface.videos.setContentView(host.jsInterface.videos.mainLayout);
	    // Calls the page function named by completeCallback, whereas the error and back paths call the
	    // one named by backCallback.
	    host.jsInterface.videos.webView.loadUrl("javascript:"+host.completeCallback+"()");
	}
}
