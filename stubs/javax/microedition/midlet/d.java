/*
 * Small working replacement for the J2ME runtime's obfuscated static holder, which is outside
 * code that can't be had. Only the members that the project's code reads are here.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class d {
    /** The running game activity; null until the game activity is created. */
    public static Activity brv;
    /** Demo flag: true while the game is not bought. It starts as a demo. */
    public static boolean brQ = true;
    /** True while a fullscreen ad covers the game. */
    public static boolean brW;
    /** The IGP decision for this session: -1 undecided, 0 show, 1 done. */
    public static int bsi = -1;
    /** 1 once the fullscreen ad activity is created, 2 once it is destroyed. */
    public static int bsj;

    /** Returns an application property, read from the manifest's meta-data; null when absent. */
    public static String a(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
