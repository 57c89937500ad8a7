package com.solsatra.android.GloftMC4M;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The device locale, and the language the wrapper's own screens are shown in. Setting the
 * wrapper language leaves the device locale, and so its country, unchanged.
 */
public final class LocaleHelper {
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static void setLanguage(String language) {
        Resources res = AppUtils.getContext().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(new Locale(language));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
