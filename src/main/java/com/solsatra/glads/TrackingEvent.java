package com.solsatra.glads;

/**
 * One tracking event as GLAdsManager.trackEvent reads it. eventId picks the event (165062 for the
 * ad events, whose eventAction says what happened); adKind is 182344 for banners, which take the
 * Sprite timings, and 182345/182346 for fullscreen ads and videos.
 */
public final class TrackingEvent {
    public int eventId;
    public int adKind;
    public int eventAction;
    public int campaignId;
    public int creativeId;
    public int placement;
    public int adFormat;
    public int result;
    public int status;
    public int volume;
    public int volumeAction;
    public float requestTime;
    public float loadingTime;
    public String adName;
    public String adTag;
    public String adInfo;
    public String adLabel;
}
