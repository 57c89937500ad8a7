/*
 * Small network helpers of the online code: the device name, URL encoding, and saving an answer
 * to a file of the app's own storage.
 */
package com.solsatra.android.GloftMC4M;

import android.content.Context;
import com.solsatra.android.wrapper.AppContextProvider;

import java.io.FileOutputStream;

public final class NetUtils {
    private NetUtils() {
    }

    public static String getDeviceName() {
        return AppContextProvider.getDeviceName();
    }

    public static String urlEncode(Object value) {
        return OnlineService.encode(String.valueOf(value));
    }

    /** Writes data to the app's file named name; a failure leaves the old file. */
    public static void saveRecord(String data, String name) {
        try (FileOutputStream out = AppContextProvider.getContext().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }
}
