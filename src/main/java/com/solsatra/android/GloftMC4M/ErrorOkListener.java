package com.solsatra.android.GloftMC4M;

import android.content.DialogInterface;

/**
 * "Ok" on the network error alert cancels it, which runs its cancel listener.
 */
final class ErrorOkListener implements DialogInterface.OnClickListener {
	ErrorOkListener(ErrorAlertRunnable org) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
