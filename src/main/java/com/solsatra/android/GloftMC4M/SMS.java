/*
 * Stand-in for buying a product by SMS; billing isn't rebuilt. It answers unpaid: no message is
 * sent and nothing is unlocked.
 */
package com.solsatra.android.GloftMC4M;

public final class SMS {
    private SMS() {
    }

    /** Buys productCode for the screen callerClass; the stand-in leaves it unpaid. */
    public static void show(String callerClass, String productCode) {
    }
}
