/*
 * Swallows every WebView console message, since returning true reports each one as handled.
 */
package com.solsatra.android.GloftMC4M;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class SilentChromeClient extends WebChromeClient
{
	SilentChromeClient(AdServerVideos videos)
	{
		
	}

	public final boolean onConsoleMessage(ConsoleMessage consoleMessage)
	{
		return true;
	}
}
