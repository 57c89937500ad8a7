/*
 * The Federation requests that the ban check answers to (ScreenController.onBanResponse):
 * banCheck is the environment request, reportBan the profile read that also carries the
 * restrictions, banStatus the ban asset's URL and banText the ban asset itself (both tagged "ban").
 */
package com.solsatra.android.GloftMC4M;

public final class RequestType {
    public static final int banCheck = FederationCodes.eveInit;
    public static final int reportBan = FederationCodes.seshatGetProfile;
    public static final int banStatus = FederationCodes.irisGetAssetUrl;
    public static final int banText = FederationCodes.irisGetAsset;

    private RequestType() {
    }
}
