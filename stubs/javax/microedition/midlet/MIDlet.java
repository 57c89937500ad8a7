/*
 * Replaces the J2ME runtime's javax.microedition.midlet.MIDlet base class for the Android port:
 * the life cycle that MIDletActivity drives (startApp, pauseApp, destroyApp), app properties from
 * assets/jad.properties (through d.a), platform requests (the MIDlet:// control strings, or a URL
 * opened in a viewer) and notifyDestroyed, all on the running activity d.brv.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.WindowManager;

public abstract class MIDlet {
    protected MIDlet() {
    }

    /** The MIDlet starts, or goes on after pauseApp(). */
    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    public final String getAppProperty(String key) {
        return d.a(d.brv, key);
    }

    /**
     * Handles "MIDlet://stayAwake", "MIDlet://allowSleep", "MIDlet://minimize" and the screen
     * orientation requests; any other string is opened as a URL. Returns false: the MIDlet never
     * has to exit first.
     */
    public boolean platformRequest(String url) {
        final Activity activity = d.brv;
        if (activity == null) {
            return false;
        }
        if (url.endsWith("stayAwake") || url.endsWith("allowSleep")) {
            final boolean awake = url.endsWith("stayAwake");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (awake) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        } else if (url.endsWith("minimize")) {
            activity.moveTaskToBack(true);
        } else if (url.endsWith("SCREEN_ORIENTATION_SENSOR_LANDSCAPE")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (url.endsWith("SCREEN_ORIENTATION_LANDSCAPE")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return false;
    }

    /** The MIDlet has ended: the application closes, the launcher under the game included. */
    public final void notifyDestroyed() {
        if (d.brv != null) {
            d.brv.finishAffinity();
        }
    }
}
