package com.solsatra.android.GloftMC4M;

/** Start-up switches of the wrapper. */
final class StartFlags {
    /** When set, a purchase by SMS without a SIM shows the network toast instead of starting. */
    static boolean networkCheckEnabled = true;
}
