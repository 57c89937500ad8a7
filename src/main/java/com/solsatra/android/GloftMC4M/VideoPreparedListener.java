/*
 * When the video is ready, dismisses the loading dialog if it is still showing and starts playback
 * on the host's video view.
 */
package com.solsatra.android.GloftMC4M;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
	private VideoSetupRunnable parent;
	private ProgressDialog progressDialog;

	VideoPreparedListener(VideoSetupRunnable parent, ProgressDialog progressDialog)
	{
		this.parent = parent;
		this.progressDialog = progressDialog;
	}

	public final void onPrepared(MediaPlayer player)
	{
		if (progressDialog.isShowing())
			progressDialog.dismiss();

		parent.jsInterface.videos.videoView.start();
	}
}
