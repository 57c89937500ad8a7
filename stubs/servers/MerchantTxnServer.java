/*
 * Loopback stand-in for the wallet purchase's merchant-transaction server, which can't be had.
 * Run it with `java stubs/servers/MerchantTxnServer.java [port]` (default 8765) and point the
 * setting gloftmc4m.merchant.url at http://127.0.0.1:<port>/merchant_txn.
 *
 * /merchant_txn (GET or POST) gives a new transaction id, {"merchant_txn_id":"<x-app>-<n>"} with
 * status 201, to a request that names its app (x-app) and device (x-up-gl-hdidfv) and carries
 * anonymous credentials "anonymous:<id>"; any other request gets 401 and an error. /legal/<page>
 * answers a plain page naming the page and its lang parameter. Every request is logged.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class MerchantTxnServer {
    private static final AtomicInteger txnCount = new AtomicInteger();

    private MerchantTxnServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("merchant txn stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/merchant_txn");
    }

    /** Starts the server on the loopback address; port 0 picks a free port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/merchant_txn", MerchantTxnServer::merchantTxn);
        server.createContext("/legal/", exchange -> answer(exchange, 200, "text/plain",
                exchange.getRequestURI().getPath().substring(7) + " (" + exchange.getRequestURI().getQuery() + ")"));
        server.start();
        return server;
    }

    private static void merchantTxn(HttpExchange exchange) throws IOException {
        String app = exchange.getRequestHeaders().getFirst("x-app");
        String device = exchange.getRequestHeaders().getFirst("x-up-gl-hdidfv");
        String credentials = exchange.getRequestHeaders().getFirst("x-up-gl-anon-credentials");
        String anonymousId = credentials != null && credentials.startsWith("anonymous:") ? credentials.substring(10) : "";
        if (isEmpty(app) || isEmpty(device) || isEmpty(anonymousId) || anonymousId.equals("null")) {
            answer(exchange, 401, "application/json", "{\"error\":\"app, device and anonymous credentials are required\"}");
        } else {
            // The header's quotes, backslashes and control characters are escaped for the JSON string.
            String id = java.util.regex.Pattern.compile("[\"\\\\\\x00-\\x1f]").matcher(app)
                    .replaceAll(m -> String.format("\\\\u%04x", (int) m.group().charAt(0)));
            answer(exchange, 201, "application/json", "{\"merchant_txn_id\":\"" + id + "-" + txnCount.incrementAndGet() + "\"}");
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().entrySet() + " -> " + status + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
