/*
 * Replaces the obfuscated J2ME runtime's static holder of the Android port: the running game
 * activity, the demo and full-screen-ad flags, the IGP state and the app-property reader. App
 * properties (the JAD attributes) come from the asset jad.properties; MIDlet.getAppProperty reads
 * the same file through a(...). The device's own properties, "hasSim" and "DeviceID", the runtime
 * answers from the device.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class d {
    /** The running game activity, null until it is created. */
    public static Activity brv;
    /** Demo (try-and-buy) flag: true while the game is not bought. It starts as a demo. */
    public static boolean brQ = true;
    /** True while a full-screen ad shows. */
    public static boolean brW;
    /** IGP state of the session: -1 undecided, 0 show, 1 done. */
    public static int bsi = -1;
    /** Full-screen ad activity: 1 created, 2 destroyed. */
    public static int bsj;

    private static Properties appProperties;

    private d() {
    }

    /**
     * The app property (JAD attribute) key, or null when it is not set. "hasSim" is "true" while a
     * SIM card is ready, else "false"; "DeviceID" is the device's Android id, or null when it has
     * none.
     */
    public static synchronized String a(Context context, String key) {
        Context c = context != null ? context : brv;
        if (key.equals("hasSim")) {
            TelephonyManager phone = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return String.valueOf(phone.getSimState() == TelephonyManager.SIM_STATE_READY);
        }
        if (key.equals("DeviceID")) {
            return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (appProperties == null) {
            Properties properties = new Properties();
            try (InputStream in = c.getAssets().open("jad.properties")) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("assets/jad.properties", e);
            }
            appProperties = properties;
        }
        return appProperties.getProperty(key);
    }
}
