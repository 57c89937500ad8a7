/*
 * Small working replacement for an obfuscated support-library configuration holder, which is
 * outside code that can't be had. Only the members that the code calls are here.
 */
package android.support.a.a;

import java.util.Locale;

public final class b {
    private b() {
    }

    /** The language for the promotion (IGP) screens: the device's language code. */
    public static String bH() {
        return Locale.getDefault().getLanguage();
    }
}
