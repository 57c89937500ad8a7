/*
 * Stacks a text line over a horizontal progress bar in one vertical layout; the bar sits in a
 * package field for other code to reach, and cancelable decides whether Back closes the dialog.
 */
package com.solsatra.android.GloftMC4M;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog shown while a web ad page downloads: the "downloading" text over a progress bar.
 */
final class DownloadProgressDialog extends Dialog {
	ProgressBar progressBar;

	DownloadProgressDialog(Activity activity, boolean cancelable) {
		super(activity);
		setCancelable(cancelable);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding is in raw pixels, so it looks smaller on denser screens.
		layout.setPadding(32, 32, 32, 32);
		TextView message = new TextView(activity);
		message.setText(R.string.string_downloading);
		layout.addView(message);
		// Passing the horizontal style attribute gives a bar; the one-argument constructor would
		// draw a spinner.
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		layout.addView(progressBar);
		setContentView(layout);
	}
}
