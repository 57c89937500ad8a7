/*
 * Replaces the J2ME runtime's host activity of the Android port: the game activity. It is the
 * running activity d.brv and runs the MIDlet that the JAD attribute MIDlet-1 ("name, icon, class"
 * in assets/jad.properties) names. Its life cycle drives the MIDlet's: startApp when it starts and
 * whenever it comes back, pauseApp when it goes away, destroyApp when it ends. The MIDlet puts its
 * own view on it.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MIDletActivity extends Activity {
    private MIDlet midlet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d.brv = this;
        String className = d.a(this, "MIDlet-1").split(",")[2].trim();
        try {
            midlet = (MIDlet) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MIDlet-1: " + className, e);
        }
    }

    /** The launcher brings the game back with a new intent (IS_FULL once the game is bought). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        midlet.startApp();
    }

    @Override
    protected void onPause() {
        midlet.pauseApp();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        midlet.destroyApp(true);
        if (d.brv == this) {
            d.brv = null;
        }
        super.onDestroy();
    }
}
