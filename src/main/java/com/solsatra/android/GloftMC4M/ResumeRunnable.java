/*
 * Resumes the host after unlock: the video view resumes only if a video was playing, with any
 * exception ignored, and the web view is resumed and its page's onResume function called.
 */
package com.solsatra.android.GloftMC4M;

import android.os.Build;

final class ResumeRunnable implements Runnable
{
	ResumeRunnable(KeyguardWaiter owner)
	{
		this.owner = owner;
	}

	private KeyguardWaiter owner;

	public final void run()
	{
		if (owner.host.videoPlaying == true)
		{
			if (owner.host.videoView != null)
			{
				try
				{
					owner.host.videoView.resume();
				}
				catch (Exception ex)
				{
				}
			}
		}
	
		if (owner.host.webView != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				owner.host.webView.onResume();
			}
	
			owner.host.webView.loadUrl("javascript:onResume()");
		}
	}
}
