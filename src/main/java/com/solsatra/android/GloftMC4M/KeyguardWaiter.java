/*
 * Spins on a background thread until the keyguard leaves restricted input mode, then posts a
 * ResumeRunnable for the host to the UI thread.
 */
package com.solsatra.android.GloftMC4M;

import android.app.KeyguardManager;

final class KeyguardWaiter extends Thread
{
	final AdServerVideos host;

	KeyguardWaiter(AdServerVideos host)
	{
		this.host = host;
	}

	public final void run()
	{
		KeyguardManager keyguardManager = (KeyguardManager) host.getSystemService("keyguard");
	
		while (keyguardManager.inKeyguardRestrictedInputMode())
		{
		}
	
		host.runOnUiThread(new ResumeRunnable(this));
	}
}
