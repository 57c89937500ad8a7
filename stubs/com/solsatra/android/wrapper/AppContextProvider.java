/*
 * Small working replacement for the Android wrapper's context provider, which is outside code
 * that can't be had. It holds only the members that the project's code calls.
 */
package com.solsatra.android.wrapper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.InputStream;

public final class AppContextProvider {
    private AppContextProvider() {
    }

    private static Context context;

    /** Opens a resource that is packed with the application's classes, or returns null. */
    public static InputStream getResourceAsStream(String name) {
        return AppContextProvider.class.getResourceAsStream(name);
    }

    /** The game's activity, set when it starts. */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        context = value;
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String getSerial() {
        return Build.SERIAL != null ? Build.SERIAL : "";
    }

    /** No advertising id service in this build, so the id is empty. */
    public static String getAdvertisingId() {
        return "";
    }

    /** 1 when the user limits ad tracking; without an advertising id there is nothing to limit. */
    public static int getAdOptOut() {
        return 0;
    }

    /** 0 when a location fix is known; this build asks for no location, so never. */
    public static int getLocationStatus() {
        return 1;
    }

    public static double getLatitude() {
        return 0;
    }

    public static double getLongitude() {
        return 0;
    }

    public static float getLocationAccuracy() {
        return 0;
    }

    /** The wrapper counts open connections; nothing to release here. */
    public static void onConnectionClosed() {
    }

    public static void prepareDirectory(String path) {
        new File(path).mkdirs();
    }
}
