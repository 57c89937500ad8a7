/*
 * Holds the phone service, whose SIM state decides whether an SMS purchase can start.
 */
package com.solsatra.android.GloftMC4M;

import android.telephony.TelephonyManager;

final class TelephonyHelper {
    TelephonyManager telephonyManager;

    TelephonyHelper() {
        telephonyManager = (TelephonyManager) AppUtils.getContext().getSystemService("phone");
    }
}
