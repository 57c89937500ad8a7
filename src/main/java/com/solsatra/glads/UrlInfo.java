package com.solsatra.glads;

/**
 * A url that an ad page navigates to, and whether it leaves the ad.
 */
final class UrlInfo {
    final String url;
    final boolean external;

    UrlInfo(String url, boolean external) {
        this.url = url;
        this.external = external;
    }
}
