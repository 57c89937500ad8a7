/*
 * Keys of the CRM's pointcut answer (see AdManager.triggerPointcut).
 */
package com.solsatra.android.GloftMC4M;

public final class AdKeys {
    public static final String AD_TYPE = "ad_type";
    public static final String ADS_LOCATION = "ads_location";
    /** The location in ADS_LOCATION follows this key and " == ". */
    public static final String LOCATION_FEED = "location_feed";

    private AdKeys() {
    }
}
