/*
 * Does AdWebViewClient's redirect work off the UI thread. It resolves one redirect of the url,
 * falling back to the url itself when no Location comes back, then strips every link: occurrence
 * and opens the result. Finally it applies the owner's banner or fullscreen follow-up.
 */
package com.solsatra.glads;

final class RedirectRunnable implements Runnable {
    
    private AdWebViewClient owner;
    private String          url;
    
    RedirectRunnable(AdWebViewClient owner, String url) {
        this.owner = owner;
        this.url = url;
    }
    
    public final void run() {
        String newUrl = AdWebViewClient.resolveRedirect(url);
        if (newUrl == null) {
            newUrl = url;
        }
        
        newUrl = newUrl.replace("link:", "");
        AdUtils.openUrl(newUrl);
        
        if (owner.type == AdWebViewClient.TYPE_BANNER) {
            Sprite.pauseAfterLinkCall();
        }
        if (owner.type == AdWebViewClient.TYPE_FULLSCREEN) {
            GLAdFullScreen.reportVideoSkipped();
            GLAdFullScreen.handleBackKey();
        }
    }
}
