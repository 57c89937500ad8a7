/*
 * Billing stand-in: buying by SMS or carrier billing. Carrier billing is not rebuilt, so this
 * sends no message and always answers unpaid (false).
 */
package com.solsatra.android.GloftMC4M;

public final class SMS {
    private SMS() {
    }

    /** Asks to buy productCode by SMS for the screen callerClass; nothing is sent: unpaid. */
    public static boolean show(String callerClass, String productCode) {
        AppUtils.log("SMS stand-in: no SMS sent for " + productCode + " from " + callerClass + ", not paid");
        return false;
    }
}
