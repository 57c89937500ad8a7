/*
 * Plain stand-in for the push-notification service's client; the service isn't rebuilt and sends
 * no pushes. init registers the device and the user with the push server that Federation's init
 * answer named (the loopback server) and reports each result to the game's
 * ScreenController.onPushServiceResult(type, resultCode, data) (type 0 device, 1 user; resultCode
 * 0 on success).
 */
package com.solsatra.android2d.PushNotification;

import com.solsatra.android.GloftMC4M.ScreenController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public final class PushNotification {
    private static boolean started;

    private PushNotification() {
    }

    public static synchronized void init(Object appId, Object userId, Object server) {
        if (server == null || started) {
            return;
        }
        started = true;
        String query;
        try {
            query = server + "/pushRegister?app=" + URLEncoder.encode(String.valueOf(appId), "UTF-8")
                    + "&user=" + URLEncoder.encode(String.valueOf(userId), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Thread registration = new Thread(() -> {
            register(0, query + "&kind=device");
            register(1, query + "&kind=user");
        }, "push");
        registration.setDaemon(true);
        registration.start();
    }

    private static void register(int type, String url) {
        int status = -1;
        Hashtable<String, Object> data = new Hashtable<>();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            status = c.getResponseCode();
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    data.put(key, json.opt(key));
                }
            }
            c.disconnect();
        } catch (Exception e) {
        }
        ScreenController.onPushServiceResult(type, status == 200 ? 0 : status, data);
    }
}
