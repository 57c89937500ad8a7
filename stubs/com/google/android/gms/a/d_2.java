/*
 * Stand-in for an obfuscated constants holder of the Google Mobile Ads library, which no
 * registry serves under this name. It holds only the constant that com.google.ads.AdRequest reads.
 */
package com.google.android.gms.a;

public final class d_2 {
    public static final String aqU = "emulator";

    private d_2() {
    }
}
