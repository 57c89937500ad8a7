/*
 * Exposes three public string constants; the private constructor keeps the class from being
 * instantiated.
 */
package com.google.ads;

import com.google.android.gms.a.d_2;

@Deprecated
public final class AdRequest {
    public static final String LOGTAG = "Ads";
    public static final String TEST_EMULATOR = d_2.aqU;
    public static final String VERSION = "0.0.0";

    private AdRequest() {
    }
}
