/*
 * Stand-in for the MRAID container's view listener (com.solsatra.glads.mraid), an outside library
 * that can't be had: the callbacks the ad code implements.
 */
package com.solsatra.glads.mraid;

import android.webkit.WebView;

public interface MRAIDViewListener {
    void mraidViewLoaded(MRAIDView view);

    boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY);

    void mraidViewExpand(MRAIDView view);

    void mraidViewClose(MRAIDView view);

    void mraidViewVisibilityChanged(int visibility);

    void mraidViewReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
