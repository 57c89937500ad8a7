package com.solsatra.android.GloftMC4M;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import com.solsatra.android.wrapper.AppContextProvider;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: the app properties (MIDlet.getAppProperty), the system status the game asks
 * for, and the platform (device properties, system commands). The host creates it and hands it to
 * ScreenController.
 */
public class GloftMC4M extends MIDlet {
    public static GloftMC4M instance;
    public static final Platform platform = new Platform();

    public GloftMC4M() {
        instance = this;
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
