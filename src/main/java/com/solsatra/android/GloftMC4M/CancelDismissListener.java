package com.solsatra.android.GloftMC4M;

import android.content.DialogInterface;

/** 
 * Cancel listener of the error alert. Dismisses the download progress dialog
 * and notifies the ad callback.
 */
final class CancelDismissListener implements DialogInterface.OnCancelListener {
	private ErrorAlertRunnable owner;

	CancelDismissListener(ErrorAlertRunnable org){
		owner = org;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Clearing the field after dismissing makes dismissProgressAndNotify skip it later. It
		// must be non-null on entry.
		owner.owner.progressDialog.dismiss();
		owner.owner.progressDialog = null;
		owner.callback.onCancel();
	}
}
