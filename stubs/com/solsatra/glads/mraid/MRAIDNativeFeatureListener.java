/*
 * Stand-in for the MRAID container's native feature listener (com.solsatra.glads.mraid), an outside
 * library that can't be had: the device features an MRAID ad may ask for.
 */
package com.solsatra.glads.mraid;

public interface MRAIDNativeFeatureListener {
    void mraidNativeFeatureStorePicture(String url);

    void mraidNativeFeatureTrackDataLoaded();

    void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeaturePlayVideo(String url);

    void mraidNativeFeatureSendSms(String recipients);
}
