package com.solsatra.android.GloftMC4M;

import android.content.DialogInterface;

/** 
  * Implementation of the OnDismiss listener for the progress dialog. Sets the
  * WebAdManager dismissed flag to true.
  */
final class DismissFlagListener implements DialogInterface.OnDismissListener {
	DismissFlagListener(WebViewSetupRunnable webViewSetupRunnable) {}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// The flag is static, so it affects every manager, not only the one whose dialog closed.
		WebAdManager.dismissed = true;
	}
}
