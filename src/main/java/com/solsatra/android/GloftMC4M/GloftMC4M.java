package com.solsatra.android.GloftMC4M;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import com.solsatra.android.wrapper.AppContextProvider;
import com.solsatra.glads.GLAdsManager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.d;

/**
 * The game's MIDlet: the app properties (MIDlet.getAppProperty), the system status the game asks
 * for, and the platform (device properties, system commands). The game activity (MIDletActivity,
 * through the JAD attribute MIDlet-1) creates it and runs it; it creates ScreenController and
 * shows it in a GameView, whose game thread runs it.
 */
public class GloftMC4M extends MIDlet {
    public static GloftMC4M instance;
    public static final Platform platform = new Platform();

    private GameView view;

    public GloftMC4M() {
        instance = this;
    }

    /**
     * The first start sets the game up on the game activity d.brv: the wrapper's context, the
     * game view, the wrapper's language and ads (the ads take the activity's content view, which
     * now holds the game view, as their container), then the game. Every start resumes the ads
     * and the game and runs the game thread.
     */
    @Override
    protected void startApp() {
        if (view == null) {
            Activity activity = d.brv;
            AppUtils.setContext(activity);
            view = new GameView(activity);
            activity.setContentView(view);
            view.requestFocus();
            DemoUnlock.initLanguageAndAds();
            new ScreenController(this, activity);
        }
        GLAdsManager.resume();
        GLLib.resumeGame();
        view.start();
    }

    /** The game thread stops after its frame; then the game and the ads pause. */
    @Override
    protected void pauseApp() {
        view.stop();
        GLLib.pauseGame();
        GLAdsManager.pause();
    }

    @Override
    protected void destroyApp(boolean unconditional) {
        view.stop();
    }

    /** "connectivity" (the game also spells it "conectivity"): "on" while a network is up, else "off". */
    public String getSystemStatus(String key) {
        if (key.equals("connectivity") || key.equals("conectivity")) {
            return AppContextProvider.isNetworkReady() ? "on" : "off";
        }
        return "";
    }

    /** The device side of the MIDlet: its properties and the system screens it can open. */
    public static final class Platform {
        /** "microedition.device" is the device model, "microedition.locale" its locale; others are system properties. */
        public String getProperty(String key) {
            if (key.equals("microedition.device")) {
                return Build.MODEL;
            }
            if (key.equals("microedition.locale")) {
                return LocaleHelper.getLocale().toString().replace('_', '-');
            }
            return System.getProperty(key);
        }

        /** "openWifiSetting" opens the Wi-Fi settings, "openSetting" the network settings. */
        public void runCommand(String command) {
            String action = command.equals("openWifiSetting") ? Settings.ACTION_WIFI_SETTINGS : Settings.ACTION_WIRELESS_SETTINGS;
            AppContextProvider.getActivity().startActivity(new Intent(action));
        }
    }
}
