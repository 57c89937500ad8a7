/*
 * Switches of the in-game promotion.
 */
package com.solsatra.android2d.igp;

public final class IgpFeatures {
    /** Skip, and don't sell, games that are installed already. */
    public static boolean checkInstalled = true;

    private IgpFeatures() {
    }
}
