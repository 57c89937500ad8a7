/*
 * Builds the full-screen video player; it creates views, so it must run on the UI thread. The
 * activity's content becomes a RelativeLayout holding a VideoView, a cancellable loading dialog
 * appears, and the prepared, error, completion and key listeners are each given this runnable,
 * with the dialog where they take one. The prepared listener closes the dialog and starts
 * playback. A thumbnail, when given, becomes a 70 dp button in the top right corner with its own
 * touch listener.
 */
package com.solsatra.android.GloftMC4M;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

final class VideoSetupRunnable implements Runnable
{
	VideoSetupRunnable(AdServerVideos.JSInterface jsInterface, String url, String backCallback, String completeCallback, Bitmap thumbnail)
	{
		this.jsInterface = jsInterface;
		this.url = url;
		this.backCallback = backCallback;
		this.completeCallback = completeCallback;
		this.thumbnail = thumbnail;
	}

	final AdServerVideos.JSInterface jsInterface;
	private String url;
	final String backCallback;
	final String completeCallback;
	private Bitmap thumbnail;

	public final void run()
	{
		// ResumeRunnable checks videoPlaying to decide whether to resume this video after the
		// screen is unlocked.
		jsInterface.videos.videoPlaying = true;
		jsInterface.videos.videoLayout = new RelativeLayout(jsInterface.context);
		// Setting this layout as the content view replaces what the activity showed before.
		jsInterface.videos.setContentView(jsInterface.videos.videoLayout);

		jsInterface.videos.videoView = new VideoView(jsInterface.context);

		// The video fills the layout, centred in it.
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		jsInterface.videos.videoLayout.addView(jsInterface.videos.videoView, videoParams);

		ProgressDialog progressDialog = ProgressDialog.show(jsInterface.videos, null, AdServerVideos.getLocalizedText(jsInterface.videos, "loading"));
		// Cancellable, so the back key can dismiss the dialog while the video keeps loading.
		progressDialog.setCancelable(true);

		// With no media controller attached, no playback controls are shown.
		jsInterface.videos.videoView.setMediaController(null);

		jsInterface.videos.videoView.setVideoURI(Uri.parse(url));

		jsInterface.videos.videoView.requestFocus();

		jsInterface.videos.videoView.setOnPreparedListener(new VideoPreparedListener(this, progressDialog));
		jsInterface.videos.videoView.setOnErrorListener(new MediaErrorHandler(this, progressDialog));
		jsInterface.videos.videoView.setOnCompletionListener(new MediaCompletionHandler(this, progressDialog));

		// The video view took focus above, so key presses reach this listener.
		jsInterface.videos.videoView.setOnKeyListener(new BackKeyListener(this));

		if (thumbnail != null)
		{
			ImageButton imageButton = new ImageButton(jsInterface.context);
			imageButton.setImageBitmap(thumbnail);
			// A transparent background leaves only the thumbnail.
			imageButton.setBackgroundColor(Color.TRANSPARENT);
			imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
			imageButton.setPadding(0, 0, 0, 0);

			// 70 dp converted to pixels for this display.
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70.0F, jsInterface.videos.getResources().getDisplayMetrics());

			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(pixels, pixels);

			// The button is pinned to the top right corner.
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			jsInterface.videos.videoLayout.addView(imageButton, buttonParams);

			imageButton.setOnTouchListener(new ButtonTouchListener(this));
		}
	}
}
