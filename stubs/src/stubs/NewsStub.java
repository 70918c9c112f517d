package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the news backend: the news push server the app registers accounts at, and the
 * news portal whose category pages the news tab shows. It keeps in memory:
 * <ul>
 *   <li>{@code POST /newspush/subscriptions} with {@code {"accountUuid":..,"subscriptionType":..}}: the
 *   subscription (201; 200 when the account already had it; 400 without an account);
 *   {@code GET /newspush/subscriptions}: them, one "uuid type" line each;</li>
 *   <li>{@code GET /news/<category>}: an HTML page of the category's headlines (added with
 *   {@link #addHeadline}); the request's X-Device-Info header is recorded.</li>
 * </ul>
 * One instance per port and JVM: {@link #start(int)} returns the running one.
 */
public final class NewsStub {

    /** A news push subscription: the account's uuid and what it subscribed to. */
    public static final class Subscription {
        public final String accountUuid;
        public final String subscriptionType;

        Subscription(String accountUuid, String subscriptionType) {
            this.accountUuid = accountUuid;
            this.subscriptionType = subscriptionType;
        }

        @Override
        public String toString() {
            return accountUuid + " " + subscriptionType;
        }
    }

    private static final Map<Integer, NewsStub> RUNNING = new LinkedHashMap<>();

    private final HttpServer server;
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Map<String, List<String>> headlines = new LinkedHashMap<>();
    private final List<String> deviceInfos = new ArrayList<>();

    private NewsStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/newspush/subscriptions", this::subscriptions);
        server.createContext("/news/", this::newsPage);
        server.start();
    }

    public static synchronized NewsStub start(int port) throws IOException {
        NewsStub stub = RUNNING.get(port);
        if (stub == null) {
            stub = new NewsStub(port);
            RUNNING.put(port, stub);
        }
        return stub;
    }

    public synchronized List<Subscription> subscriptions() {
        return new ArrayList<>(subscriptions);
    }

    public synchronized List<String> deviceInfos() {
        return new ArrayList<>(deviceInfos);
    }

    public synchronized void addHeadline(String category, String headline) {
        headlines.computeIfAbsent(category, c -> new ArrayList<>()).add(headline);
    }

    /** Forgets the subscriptions, headlines and device infos. */
    public synchronized void clear() {
        subscriptions.clear();
        headlines.clear();
        deviceInfos.clear();
    }

    private synchronized void subscriptions(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            StringBuilder lines = new StringBuilder();
            subscriptions.forEach(s -> lines.append(s).append('\n'));
            answer(exchange, 200, "text/plain", lines.toString());
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "text/plain", "");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String accountUuid = jsonString(body, "accountUuid");
        String type = jsonString(body, "subscriptionType");
        if (accountUuid == null || accountUuid.isEmpty() || type == null) {
            answer(exchange, 400, "text/plain", "accountUuid and subscriptionType needed");
            return;
        }
        for (Subscription s : subscriptions) {
            if (s.accountUuid.equals(accountUuid) && s.subscriptionType.equals(type)) {
                answer(exchange, 200, "text/plain", "");
                return;
            }
        }
        subscriptions.add(new Subscription(accountUuid, type));
        answer(exchange, 201, "text/plain", "");
    }

    private synchronized void newsPage(HttpExchange exchange) throws IOException {
        String category = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/news/".length()), StandardCharsets.UTF_8);
        String deviceInfo = exchange.getRequestHeaders().getFirst("X-Device-Info");
        if (deviceInfo != null) {
            deviceInfos.add(deviceInfo);
        }
        StringBuilder page = new StringBuilder("<html><body><h1>").append(escape(category)).append("</h1>");
        List<String> list = headlines.getOrDefault(category, List.of());
        if (list.isEmpty()) {
            page.append("<p>No news</p>");
        }
        list.forEach(h -> page.append("<p>").append(escape(h)).append("</p>"));
        answer(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>").toString());
    }

    /** The string value of a top-level key of a flat JSON object; null when it is missing. */
    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
