package com.solsatra.android.GloftMC4M;

/**
 * Game-wide rules the scripts consult.
 */
final class GameRules {
    /** Script command 34 may start a countdown only while this holds. */
    static boolean timerAllowed = true;
}
