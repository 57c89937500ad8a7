/*
 * Stand-in for the push-notification service's client; the service isn't rebuilt. init registers
 * the device and the user with the push server that Federation's init answer named (the loopback
 * server), then asks it every 30 s for pushes queued for the user. Registration results go to the
 * game's static ScreenController.onPushServiceResult(type, resultCode, data) (type 0 device, 1 user;
 * resultCode 0 on success) and each push to ScreenController.onReceivePushNotification(data), with
 * pn_goto_multiplayer and pn_launch_game as Integers and body and infopush as text.
 */
package com.solsatra.android2d.PushNotification;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushNotification {
    private static final String RECEIVER = "com.solsatra.android.GloftMC4M.ScreenController";
    private static Thread poller;

    private PushNotification() {
    }

    public static synchronized void init(Object appId, Object userId, Object server) {
        if (server == null || poller != null) {
            return;
        }
        String base = server + "/push";
        String query;
        try {
            query = "?app=" + URLEncoder.encode(String.valueOf(appId), "UTF-8")
                    + "&user=" + URLEncoder.encode(String.valueOf(userId), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        poller = new Thread(() -> {
            register(0, base + "Register" + query + "&kind=device");
            register(1, base + "Register" + query + "&kind=user");
            while (true) {
                try {
                    String[] answer = get(base + "Poll" + query);
                    if ("200".equals(answer[0])) {
                        JSONArray pushes = new JSONArray(answer[1]);
                        for (int i = 0; i < pushes.length(); i++) {
                            JSONObject push = pushes.getJSONObject(i);
                            Hashtable<String, Object> data = toTable(push);
                            data.put("pn_goto_multiplayer", Integer.valueOf(push.optInt("pn_goto_multiplayer")));
                            data.put("pn_launch_game", Integer.valueOf(push.optInt("pn_launch_game")));
                            toGame("onReceivePushNotification", new Class<?>[] {Hashtable.class}, data);
                        }
                    }
                    Thread.sleep(30000L);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                }
            }
        }, "push");
        poller.setDaemon(true);
        poller.start();
    }

    private static void register(int type, String url) {
        String[] answer = get(url);
        Hashtable<String, Object> data = new Hashtable<>();
        try {
            data = toTable(new JSONObject(answer[1]));
        } catch (Exception e) {
        }
        int resultCode = "200".equals(answer[0]) ? 0 : Integer.parseInt(answer[0]);
        toGame("onPushServiceResult", new Class<?>[] {int.class, int.class, Hashtable.class},
                Integer.valueOf(type), Integer.valueOf(resultCode), data);
    }

    private static Hashtable<String, Object> toTable(JSONObject json) {
        Hashtable<String, Object> table = new Hashtable<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            table.put(key, json.opt(key));
        }
        return table;
    }

    /** Status and body of a GET; status -1 when the server can't be reached. */
    private static String[] get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            c.disconnect();
            return new String[] {String.valueOf(status), out.toString("UTF-8")};
        } catch (Exception e) {
            return new String[] {"-1", ""};
        }
    }

    /** Calls one of the game's static push callbacks; the game class is found by name. */
    private static void toGame(String method, Class<?>[] types, Object... args) {
        try {
            Class.forName(RECEIVER).getMethod(method, types).invoke(null, args);
        } catch (ReflectiveOperationException | LinkageError e) {
        }
    }
}
