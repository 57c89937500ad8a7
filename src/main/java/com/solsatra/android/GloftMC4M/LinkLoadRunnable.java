package com.solsatra.android.GloftMC4M;

/** 
 * Implementation of the Runnable process that starts loading a specified link.
 */
final class LinkLoadRunnable implements Runnable {
	/** Owner of this runnable */
	private AdExitHost host;
	/** Link to load */
	private String 		link;

	LinkLoadRunnable(AdExitHost org, String linkToLoad){
		host = org;
		link = linkToLoad;
	}
	
	@Override
	public final void run() {

	    // The link gets ad parameters first, then the prefix is stripped. replace removes every
	    // occurrence, so "link:page" loads as "page".
	    String qualifiedUrl = host.videos.addAdInstanceSpecificParameters(link);

		// Fall back to the plain link if no qualified URL was produced
		if(qualifiedUrl == null) qualifiedUrl = link;
		// Strip the "link:" prefix
		qualifiedUrl = qualifiedUrl.replace("link:", "");
		
		host.videos.loadUrl(qualifiedUrl);
	}
}
