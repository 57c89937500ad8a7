package com.solsatra.android.GloftMC4M;

import android.view.KeyEvent;
import android.view.View;

/** Implementation of the back key listener, to stop the video and return to the web view */
final class BackKeyListener implements View.OnKeyListener {
	private VideoSetupRunnable host;

	BackKeyListener(VideoSetupRunnable org){
		host = org;
	}
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the back key is consumed; returning false passes every other key on to default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			host.jsInterface.videos.videoPlaying = false;
			host.jsInterface.videos.setContentView(host.jsInterface.videos.mainLayout);
			// Playback is stopped before the reference is cleared, because nothing can reach the
			// view afterwards.
			host.jsInterface.videos.videoView.stopPlayback();
			host.jsInterface.videos.videoView = null;
			host.jsInterface.videos.webView.loadUrl("javascript:"+host.backCallback+"()");
			return true;
		}
		return false;
	}
}
