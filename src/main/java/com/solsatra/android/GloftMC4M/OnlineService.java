/*
 * Stand-in for the Federation online service's client. The service isn't rebuilt: each request is
 * sent to the loopback server (stubs/loopback/OnlineServer) that the system property
 * "federation.url" points at, one at a time, and its answer reaches the game through
 * OnlineListener.onRequestComplete. Without that setting the game plays offline.
 */
package com.solsatra.android.GloftMC4M;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OnlineService {
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "federation");
        t.setDaemon(true);
        return t;
    });
    private static final Set<String> requestedAssets = new HashSet<>();

    private static volatile OnlineListener listener;
    private static volatile boolean enabled;
    private static volatile boolean initialized;
    private static volatile Throwable lastException;
    private static volatile JsonObject initAnswer = new JsonObject();
    private static volatile String updateAvailability;

    private OnlineService() {
    }

    /** The loopback server's base URL, or null when the game plays offline. */
    static String serverUrl() {
        return System.getProperty("federation.url");
    }

    public static void setListener(OnlineListener l) {
        listener = l;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setInitialized(boolean on) {
        initialized = on;
    }

    /** True once the environment answered and requests may be sent. */
    public static boolean isReady() {
        return enabled && initialized && serverUrl() != null;
    }

    /** Asks for the URL of an asset; the answer's result is the URL. */
    public static void requestAssetUrl(String name, String tag) {
        send("irisGetAssetUrl", FederationCodes.irisGetAssetUrl, tag, "name", name);
    }

    /** Fetches an asset from the URL that requestAssetUrl answered. */
    public static void requestAsset(String url, String tag) {
        QUEUE.execute(() -> deliver(FederationCodes.irisGetAsset, tag, url, null));
    }

    /** Asks for an asset's URL, then fetches it; each answer reaches the game. Once per asset. */
    public static void loadAsset(String name, String tag) {
        synchronized (requestedAssets) {
            if (!requestedAssets.add(name)) {
                return;
            }
        }
        QUEUE.execute(() -> {
            String[] answer = deliver(FederationCodes.irisGetAssetUrl, tag,
                    serverUrl() + "/irisGetAssetUrl", "name=" + encode(name));
            if ("200".equals(answer[0])) {
                deliver(FederationCodes.irisGetAsset, tag, answer[1], null);
            } else {
                synchronized (requestedAssets) {
                    requestedAssets.remove(name);
                }
            }
        });
    }

    /** Queues a request to operation op of the server; params are name, value pairs. */
    static void send(String op, int code, String tag, String... params) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=').append(encode(params[i + 1]));
            }
        }
        QUEUE.execute(() -> deliver(code, tag, serverUrl() + "/" + op, form.toString()));
    }

    /** Runs one request (a POST when form isn't null) and hands its answer to the game. */
    private static String[] deliver(int code, String tag, String url, String form) {
        int status = -1;
        String body = null;
        String message = null;
        Exception error = null;
        try {
            if (!enabled || serverUrl() == null) {
                throw new java.io.IOException("Network not available");
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (form != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            status = c.getResponseCode();
            message = c.getResponseMessage();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            body = in == null ? "" : read(in);
            c.disconnect();
        } catch (Exception e) {
            error = e;
            message = e.getMessage();
            lastException = e;
        }
        try {
            if (code == FederationCodes.federationInit && status == 200) {
                initAnswer = new JsonObject(body);
            } else if (code == FederationCodes.eveInit && body != null) {
                JsonObject env = new JsonObject(body);
                updateAvailability = env.has("update") ? env.getString("update") : null;
            }
        } catch (IllegalArgumentException e) {
            lastException = e;
        }
        OnlineListener l = listener;
        if (l != null) {
            l.onRequestComplete(code, body, tag, status, message, error);
        }
        return new String[] {String.valueOf(status), body};
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String initValue(String key) {
        JsonObject init = initAnswer;
        return init.has(key) ? init.getString(key) : null;
    }

    static OnlineListener listener() {
        return listener;
    }

    public static String getUpdateAvailability() {
        return updateAvailability;
    }

    public static Throwable getLastException() {
        return lastException;
    }

    public static String getAdsAgency() {
        return initValue("ads_agency");
    }

    public static String getClientId() {
        return initValue("client_id");
    }

    public static String getPushAppId() {
        return initValue("push_app_id");
    }

    public static String getPushUserId() {
        return initValue("push_user_id");
    }

    public static String getPushServer() {
        return initValue("push_server");
    }

    /** The account id that Federation's init answer gave this player, or null before it. */
    public static String getUserId() {
        return initValue("user_id");
    }

    /** A new anonymous account name of 5 characters. */
    public static String genAnonymousName() {
        return randomText(5);
    }

    /** A new password of 8 characters for the anonymous account name. */
    public static String genAnonymousPassword(String name) {
        return randomText(8);
    }

    private static String randomText(int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return out.toString();
    }
}
