/*
 * Stand-in for the wrapper's obfuscated helper class android.support.a.a.b, which is outside code
 * that can't be had. It holds only the members the project's code calls.
 */
package android.support.a.a;

import android.content.Context;

import com.a.a.a.a.f.a_2;
import com.a.a.a.a.f.d;

import java.util.Locale;

public final class b {
    private b() {
    }

    /** The ad server base URL handed out by Federation. No Federation gives one here, so null. */
    public static String bL() {
        return null;
    }

    /** Whether geolocation may be sent with ad requests; this build has no location service. */
    public static boolean bM() {
        return false;
    }

    /** Resumes the wrapper's audio after an ad; the game's own sound resumes with its activity. */
    public static void bN() {
    }

    /** Opens a viewability session for a display ad. */
    public static a_2 a(Context context, d partner) {
        return new a_2(context, partner, false);
    }

    /** Opens a viewability session for a video ad. */
    public static a_2 b(Context context, d partner) {
        return new a_2(context, partner, true);
    }

    /** The device model that the telemetry client is started with. */
    public static String bF() {
        return android.os.Build.MODEL;
    }

    /** The language for the promotion (IGP) screens: the device's language code. */
    public static String bH() {
        return Locale.getDefault().getLanguage();
    }
}
