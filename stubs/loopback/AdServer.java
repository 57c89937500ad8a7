/*
 * Loopback stand-in for the game's ad server (GLAdsManager's base URL), which can't be had. It
 * answers the client's queries in the formats the client parses, from what each request sends, with
 * plain placeholder ad pages, and logs every request to standard output.
 *
 * Start: java -cp target/classes loopback.AdServer [port]   (default port 8765), then point the
 * game at it with the system property glads.baseUrl=http://127.0.0.1:<port>/ads/adserver/index.php.
 *
 * Requests are POSTs of "enc=1&data=<payload>", the payload being "key=value&..." in unpadded
 * URL-safe Base64 (see stubs/com/solsatra/android/wrapper/Crypto.java). Answers, all JSON:
 *   ?event=init                          {"ucd": token made from the device id}
 *   ?ad=banner|fullscreen&offline=1...   {"assets": [{"lang": game_lang, "html": page}, {"lang": "", "html": page}]}
 *   ?ad=banner&location=L                {"type": "html", "html": page, "id", "name", "tag", "info"}
 *   ?ad=fullscreen&location=L&notifyrd=1 the same plus "landscape", "viewability", "video" and "tracking";
 *                                        with incentivized=1 in the payload the page offers a reward
 *   ?ad=...&op=get_cache_ids             {"refresh_time": s, "cached_ids": {"page_<game_lang>": "1"}}
 *   ?ad=...&op=get_cache&id=I&version=V  {"html": page, "refresh_time": s, "assets": []}
 * An ad answer names a cached page ("id") only when the request lists it in cached_ids.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdServer implements HttpHandler {
    private static final int REFRESH_SECONDS = 600;

    private final HttpServer server;
    private final Map<String, AtomicInteger> served = new ConcurrentHashMap<String, AtomicInteger>();

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("ad server: -Dglads.baseUrl=" + server.baseUrl());
    }

    /** The base URL to give the game. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ads/adserver/index.php";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery(), true);
        Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
        Map<String, String> payload = new HashMap<String, String>();
        if (body.containsKey("data")) {
            payload = form(new String(Base64.getUrlDecoder().decode(body.get("data")), StandardCharsets.UTF_8), false);
        }
        String answer = answer(query, payload);
        byte[] bytes = (answer != null ? answer : "").getBytes(StandardCharsets.UTF_8);
        int status = answer != null ? 200 : 404;
        System.out.println("ad server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " game=" + payload.get("game")
                + " game_lang=" + payload.get("game_lang") + " cached_ids=" + payload.get("cached_ids") + " -> " + status + ", " + bytes.length + " bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(Map<String, String> query, Map<String, String> payload) {
        String type = query.get("ad");
        String lang = payload.containsKey("game_lang") ? payload.get("game_lang") : "en";
        String cacheId = "page_" + lang;
        if ("init".equals(query.get("event"))) {
            return "{\"ucd\":" + quote(Integer.toHexString(String.valueOf(payload.get("androidid")).hashCode())) + "}";
        }
        if (type == null) {
            return null;
        }
        if ("get_cache_ids".equals(query.get("op"))) {
            return "{\"refresh_time\":" + REFRESH_SECONDS + ",\"cached_ids\":{" + quote(cacheId) + ":\"1\"}}";
        }
        if ("get_cache".equals(query.get("op"))) {
            String page = page(type, "cached page " + query.get("id") + " v" + query.get("version"), null);
            return "{\"html\":" + quote(page) + ",\"refresh_time\":" + REFRESH_SECONDS + ",\"assets\":[]}";
        }
        if ("1".equals(query.get("offline"))) {
            return "{\"assets\":[{\"lang\":" + quote(lang) + ",\"html\":" + quote(page(type, "offline ad (" + lang + ")", null))
                    + "},{\"lang\":\"\",\"html\":" + quote(page(type, "offline ad", null)) + "}]}";
        }
        String location = query.get("location");
        if (location == null) {
            return null;
        }
        int count = served.computeIfAbsent(type + "/" + location, k -> new AtomicInteger()).incrementAndGet();
        boolean rewarded = "1".equals(payload.get("incentivized"));
        String reward = rewarded ? location + "-" + count : null;
        String cached = String.valueOf(payload.get("cached_ids")).contains(quote(cacheId)) && !rewarded ? cacheId : "";
        StringBuilder ad = new StringBuilder("{\"type\":\"html\",\"html\":").append(quote(page(type, location + " #" + count, reward)))
                .append(",\"id\":").append(quote(cached)).append(",\"name\":\"placeholder\",\"tag\":").append(quote(location))
                .append(",\"info\":").append(quote(rewarded ? "rewarded" : type));
        if ("fullscreen".equals(type)) {
            ad.append(",\"landscape\":").append(!(number(payload.get("width")) < number(payload.get("height"))))
                    .append(",\"viewability\":\"\",\"video\":false,\"tracking\":{\"creative_id\":").append(count)
                    .append(",\"campaign_id\":1,\"location_id\":").append(Math.abs(location.hashCode() % 100000))
                    .append(",\"ad\":").append(quote(rewarded ? "video" : "interstitial")).append('}');
        }
        return ad.append('}').toString();
    }

    /**
     * A placeholder ad page: a banner strip, an interstitial with a Close button, or, with a reward
     * id, a rewarded ad whose Claim button sends the reward check.
     */
    private static String page(String type, String text, String reward) {
        String style = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body style=\"margin:0;font:bold 18px sans-serif;color:#fff;text-align:center;background:";
        String button = "display:inline-block;margin:12px;padding:12px 28px;border-radius:6px;color:#fff;text-decoration:none;background:";
        if ("banner".equals(type)) {
            return style + "#1565c0\"><a href=\"exit:\" style=\"display:block;line-height:50px;color:#fff;text-decoration:none\">AD &middot; "
                    + text + " &times;</a></body></html>";
        }
        if (reward != null) {
            return style + "#6a1b9a\"><p style=\"margin-top:25%\">Rewarded video (placeholder)<br>" + text + "</p><a href=\"exit:checkreward:" + reward
                    + ":delivered:1\" style=\"" + button + "#2e7d32\">Claim reward</a><a href=\"exit:\" style=\"" + button + "#555\">Skip</a></body></html>";
        }
        return style + "#2e7d32\"><p style=\"margin-top:25%\">Interstitial ad (placeholder)<br>" + text + "</p><a href=\"exit:\" style=\"" + button
                + "#c62828\">Close</a></body></html>";
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /** key=value pairs split on '&' and the first '='; URL-decoded when decode is set. */
    private static Map<String, String> form(String text, boolean decode) {
        Map<String, String> pairs = new HashMap<String, String>();
        if (text == null) {
            return pairs;
        }
        for (String pair : text.split("&")) {
            int at = pair.indexOf('=');
            String key = at < 0 ? pair : pair.substring(0, at);
            String value = at < 0 ? "" : pair.substring(at + 1);
            pairs.put(key, decode ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
        }
        return pairs;
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
