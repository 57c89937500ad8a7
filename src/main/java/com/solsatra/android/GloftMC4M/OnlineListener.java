/*
 * The callbacks through which the online services' stand-ins (Federation, CRM) answer the game. The
 * game's base class implements it and registers itself with OnlineService.setListener.
 */
package com.solsatra.android.GloftMC4M;

public interface OnlineListener {
    /** A Federation request finished: its code (FederationCodes), body, tag and HTTP status. */
    void onRequestComplete(int requestCode, String result, String tag,
                        int responseCode, String responseMsg, Exception objException);

    /** CRM decided on a pointcut: response carries AdKeys.AD_TYPE and AdKeys.ADS_LOCATION. */
    void onCrmCallback(boolean success, JsonObject response);
}
