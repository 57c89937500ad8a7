package com.solsatra.android.GloftMC4M;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The network error alert is not cancelable, so Back is handled here: on release it cancels the
 * alert like "Ok".
 */
final class ErrorKeyListener implements DialogInterface.OnKeyListener {
	ErrorKeyListener(ErrorAlertRunnable org) {
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			dialog.cancel();
		}
		return true;
	}
}
