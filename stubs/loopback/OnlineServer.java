/*
 * Loopback stand-in for the online services' server (Federation, its profiles and assets, the CRM
 * feed, push registration, the update link and the support page); the real services aren't rebuilt. It answers
 * from what it is sent and from its data folder:
 *   online.properties  latest.version, update.mode (answered to older versions), min.version
 *                      (older versions are refused), share.quota, ads.mode, download.url,
 *                      pointcut.SECTION (the CRM feed's ad types for a section)
 *   banned.txt         one banned device or user id a line, optionally followed by the ban
 *                      message's asset name and text id; '#' starts a comment; read on each request
 *   assets/            the assets that irisGetAssetUrl and /assets/NAME serve
 * Start (two commands; org.json is only on the compile classpath): mvn -q compile, then
 * mvn -q exec:java -Dexec.mainClass=loopback.OnlineServer -Dexec.classpathScope=compile -Dexec.args="8093 stubs/loopback/online"
 * (port, data folder), and run the game with -Dfederation.url=http://127.0.0.1:PORT. Each request is logged.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Handles every path in one synchronized handler, so requests run one at a time and the in-memory
 * profile map, keyed by the user parameter ("null" when absent), needs no other locking. Query and
 * form body go into one map, with a body value replacing a query value of the same name.
 * online.properties is reread on each request, so edits apply without a restart. A profile set
 * merges the sent keys over the stored ones and lasts until the process stops. Any exception while
 * routing, such as a non-numeric share.quota or unparsable profile JSON, becomes a 400 reply
 * carrying its text.
 */
public final class OnlineServer {
    private final HttpServer server;
    private final File data;
    private final Map<String, JSONObject> profiles = new HashMap<>();

    public OnlineServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        OnlineServer server = new OnlineServer(args.length > 0 ? Integer.parseInt(args[0]) : 8093,
                new File(args.length > 1 ? args[1] : "stubs/loopback/online"));
        System.out.println("online server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        System.out.println(exchange.getRequestMethod() + " " + path + " " + params);
        Properties settings = new Properties();
        File props = new File(data, "online.properties");
        if (props.isFile()) {
            try (InputStream in = new FileInputStream(props)) {
                settings.load(in);
            }
        }
        try {
            if (path.startsWith("/assets/")) {
                File asset = asset(path.substring(8));
                if (asset == null) {
                    reply(exchange, 404, "no asset");
                } else {
                    reply(exchange, 200, new String(Files.readAllBytes(asset.toPath()), StandardCharsets.UTF_8));
                }
                return;
            }
            switch (path) {
                case "/federationInit": {
                    String user = "anonymous:" + params.get("client_name");
                    reply(exchange, 200, new JSONObject().put("client_id", params.get("client")).put("user_id", user)
                            .put("ads_agency", params.get("shop")).put("push_app_id", params.get("product"))
                            .put("push_user_id", user).put("push_server", url()).toString());
                    break;
                }
                case "/eveInit": {
                    String version = params.get("version");
                    if (older(version, settings.getProperty("min.version"))) {
                        reply(exchange, 403, new JSONObject().put("update", "upgrade_required").toString());
                    } else if (older(version, settings.getProperty("latest.version"))) {
                        reply(exchange, 200, new JSONObject().put("update", settings.getProperty("update.mode", "optional")).toString());
                    } else {
                        reply(exchange, 200, "{}");
                    }
                    break;
                }
                case "/seshatGetProfile":
                case "/seshatSetProfile": {
                    String[] ban = ban(params.get("device"), params.get("user"));
                    JSONObject profile = profiles.computeIfAbsent(String.valueOf(params.get("user")), k -> new JSONObject());
                    if (path.equals("/seshatSetProfile")) {
                        if (ban != null) {
                            reply(exchange, 403, "banned");
                            break;
                        }
                        JSONObject sent = new JSONObject(params.get("profile"));
                        for (java.util.Iterator<String> it = sent.keys(); it.hasNext(); ) {
                            String k = it.next();
                            profile.put(k, sent.get(k));
                        }
                    }
                    JSONObject restrictions = new JSONObject();
                    if (ban != null) {
                        JSONObject game = new JSONObject();
                        if (ban.length >= 3) {
                            game.put("message", new JSONObject().put("asset_name", ban[1]).put("text_id", ban[2]));
                        }
                        restrictions.put("banned_from", new JSONObject().put("game", game));
                    }
                    reply(exchange, 200, new JSONObject(profile.toString()).put(params.getOrDefault("key", "restrictions"), restrictions).toString());
                    break;
                }
                case "/hestiaGetClientConfig": {
                    JSONObject pointcuts = new JSONObject();
                    for (String key : settings.stringPropertyNames()) {
                        if (key.startsWith("pointcut.")) {
                            pointcuts.put(key.substring(9), settings.getProperty(key));
                        }
                    }
                    reply(exchange, 200, new JSONObject().put("client_id", params.get("client")).put("path", params.get("path"))
                            .put("lang", params.get("lang"))
                            .put("share_quota", Integer.parseInt(settings.getProperty("share.quota", "0")))
                            .put("ads_mode", Integer.parseInt(settings.getProperty("ads.mode", "0")))
                            .put("pointcuts", pointcuts).toString());
                    break;
                }
                case "/irisGetAssetUrl":
                    if (asset(params.get("name")) == null) {
                        reply(exchange, 404, "no asset");
                    } else {
                        reply(exchange, 200, url() + "/assets/" + URLEncoder.encode(params.get("name"), "UTF-8"));
                    }
                    break;
                case "/update":
                    reply(exchange, 200, settings.getProperty("download.url", url() + "/download") + "?lang=" + params.get("lang"));
                    break;
                case "/download":
                case "/support":
                    reply(exchange, 200, path.substring(1) + " page " + params);
                    break;
                case "/pushRegister":
                    reply(exchange, 200, new JSONObject().put("registered", params.get("kind")).put("user", params.get("user")).toString());
                    break;
                default:
                    reply(exchange, 404, "unknown operation " + path);
            }
        } catch (Exception e) {
            reply(exchange, 400, String.valueOf(e));
        }
    }

    /** The ban list's entry for the device or user: {id, asset name, text id}, or null. */
    private String[] ban(String device, String user) throws IOException {
        File list = new File(data, "banned.txt");
        if (!list.isFile()) {
            return null;
        }
        for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            String[] entry = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
            if (!entry[0].isEmpty() && (entry[0].equals(device) || entry[0].equals(user))) {
                return entry;
            }
        }
        return null;
    }

    private File asset(String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File f = new File(new File(data, "assets"), name);
        return f.isFile() ? f : null;
    }

    /** True when version a is below version b, comparing the dotted numbers in turn. */
    private static boolean older(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? number(x[i]) : 0, v = i < y.length ? number(y[i]) : 0;
            if (u != v) {
                return u < v;
            }
        }
        return false;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
