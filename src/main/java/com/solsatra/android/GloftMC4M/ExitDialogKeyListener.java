package com.solsatra.android.GloftMC4M;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** 
 * Implementation of the KeyListener for the Exit dialog prompt.
 */
final class ExitDialogKeyListener implements DialogInterface.OnKeyListener{
	/** Owner of this listener */
	private AdExitHost host;

	ExitDialogKeyListener(AdExitHost org){
		host = org;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Exit runs only on release, so one press fires it once. Every key is consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			host.videos.exit();
		}
		return true;
	}
}
