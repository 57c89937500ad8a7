/*
 * Stand-in for an obfuscated constants holder of the Google Mobile Ads library, which no
 * registry serves under this name. It holds only the constant that com.google.ads.AdRequest reads.
 */
package com.google.android.gms.a;

public final class d_2 {
    /** The test-device id that the ads library gives the emulator. */
    public static final String aqU = "B3EEABB8EE11C2BE770B684D95219ECB";

    private d_2() {
    }
}
