/*
 * Replaces the obfuscated J2ME runtime's vibration entry (Display.vibrate): hu(ms) runs the
 * device vibrator of the running activity, when one is known.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.os.Vibrator;

public final class m {
    private m() {
    }

    public static void hu(int duration) {
        Context context = javax.microedition.midlet.d.brv;
        if (context != null && duration > 0) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(duration);
            }
        }
    }
}
