package com.solsatra.android.GloftMC4M;

import android.telephony.TelephonyManager;

/** Holds the phone service, whose SIM state decides whether an SMS purchase can start. */
final class TelephonyHelper {
    TelephonyManager telephonyManager;

    TelephonyHelper() {
        telephonyManager = (TelephonyManager) AppUtils.getContext().getSystemService("phone");
    }
}
