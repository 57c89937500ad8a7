/*
 * Holds two public static fields: three build code strings and a user-agent string of
 * pipe-separated fields.
 */
package com.solsatra.android.GloftMC4M;

public final class AppConstants {
    public static String[] buildCodes = {"1146", "1146", "1146"};
    public static String USER_AGENT = "resolution|320240 chipset|MT6253 touch|1";
}
