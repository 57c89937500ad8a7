package com.solsatra.android.GloftMC4M;

import android.app.AlertDialog;
import android.text.Html;

/** 
 * Shows the network error alert dialog.
 */
final class ErrorAlertRunnable implements Runnable {
	/** Reference to the instance of the WebAdManager that created this process */
	final WebAdManager 								owner;
	/** Reference to the adCallback object that will be notified */
	final 	AdCallback								callback;

	ErrorAlertRunnable(WebAdManager org, AdCallback ac) {
		owner = org;
		callback = ac;
	}
	
	@Override
	public final void run() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(WebAdManager.activity);
		// The message is parsed as HTML, so markup in the string resource is rendered. Not
		// cancelable: back and outside touches do not close it.
		dialog.setMessage(Html.fromHtml(WebAdManager.networkErrorMessage))
		.setCancelable(false)
		.setOnKeyListener(new ErrorKeyListener(this))
		.setNeutralButton("Ok", new ErrorOkListener(this))
		.setOnCancelListener(new CancelDismissListener(this))
		.setTitle(WebAdManager.activity.getString(R.string.MIDlet_Name))
		.show();
	}
}
