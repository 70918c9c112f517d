package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the inbox ad server (UIM) and its tracking pixels, under /ads/ (the app's
 * inbox_ad_server_url). It keeps in memory the ads each user has:
 * <ul>
 *   <li>{@code GET inboxads?user=<sha-256 of the lower-case login>&folderType=<inbox or a smart category>}:
 *   the user's ads for that list that have not expired, as JSON;</li>
 *   <li>{@code GET pixel/<display|delete|click>/<ad id>}: records the pixel (204).</li>
 * </ul>
 * One instance per port and JVM: {@link #start(int)} returns the running one.
 */
public final class AdServerStub {

    /** An ad; its fields may be changed before it is served. */
    public static final class Ad {
        public final String id;
        final String user;
        public final String folderType;
        public int position;
        public String sender;
        public String subject;
        /** "email" for a plain inbox ad, or "news", "chrometab", "google", "criteo". */
        public String type = "email";
        /** Epoch ms; 0 for none. */
        public long expiresAt;
        public final List<String> images = new ArrayList<>();

        Ad(String id, String user, String folderType) {
            this.id = id;
            this.user = user;
            this.folderType = folderType;
        }
    }

    private static final Map<Integer, AdServerStub> RUNNING = new HashMap<>();

    private final HttpServer server;
    private final String base;
    private final List<Ad> ads = new ArrayList<>();
    private final Map<String, List<String>> pixels = new LinkedHashMap<>();
    private int nextId = 1;

    private AdServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + port + "/ads/";
        server.createContext("/ads/inboxads", this::inboxAds);
        server.createContext("/ads/pixel/", this::pixel);
        server.start();
    }

    public static synchronized AdServerStub start(int port) throws IOException {
        AdServerStub stub = RUNNING.get(port);
        if (stub == null) {
            stub = new AdServerStub(port);
            RUNNING.put(port, stub);
        }
        return stub;
    }

    /** Adds an ad for the user with this login, in the inbox ("inbox") or a smart category. */
    public synchronized Ad addAd(String login, String folderType, int position, String sender, String subject, long expiresAt) {
        Ad ad = new Ad("ad" + nextId++, sha256(login.toLowerCase()), folderType);
        ad.position = position;
        ad.sender = sender;
        ad.subject = subject;
        ad.expiresAt = expiresAt;
        ads.add(ad);
        return ad;
    }

    /** The ids of the ads whose pixel of this kind ("display", "delete", "click") came in, in order. */
    public synchronized List<String> pixels(String kind) {
        return new ArrayList<>(pixels.getOrDefault(kind, List.of()));
    }

    /** Forgets the ads and pixels. */
    public synchronized void clear() {
        ads.clear();
        pixels.clear();
    }

    private synchronized void inboxAds(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        if (query.get("user") == null || query.get("folderType") == null) {
            answer(exchange, 400, "text/plain", "user and folderType needed");
            return;
        }
        long now = System.currentTimeMillis();
        StringBuilder json = new StringBuilder("[");
        for (Ad ad : ads) {
            if (!ad.user.equals(query.get("user")) || !ad.folderType.equals(query.get("folderType"))
                    || (ad.expiresAt != 0 && ad.expiresAt <= now)) {
                continue;
            }
            if (json.length() > 1) json.append(',');
            json.append("{\"position\":").append(ad.position)
                    .append(",\"sender\":").append(quote(ad.sender))
                    .append(",\"subject\":").append(quote(ad.subject))
                    .append(",\"type\":").append(quote(ad.type))
                    .append(",\"contentUrl\":").append(quote(base + "content/" + ad.id))
                    .append(",\"bannerId\":").append(quote(ad.id));
            if (ad.expiresAt != 0) json.append(",\"expiresAt\":").append(ad.expiresAt);
            json.append(",\"measurePoints\":{\"displayUrls\":[").append(quote(base + "pixel/display/" + ad.id))
                    .append("],\"deleteUrls\":[").append(quote(base + "pixel/delete/" + ad.id))
                    .append("],\"clickUrls\":[").append(quote(base + "pixel/click/" + ad.id))
                    .append("]},\"adImages\":{\"contents\":[");
            for (int i = 0; i < ad.images.size(); i++) {
                json.append(i == 0 ? "" : ",").append("{\"adImage\":").append(quote(ad.images.get(i))).append('}');
            }
            json.append("]}}");
        }
        answer(exchange, 200, "application/json", json.append(']').toString());
    }

    private synchronized void pixel(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/ads/pixel/".length()).split("/");
        if (parts.length != 2) {
            answer(exchange, 404, "text/plain", "");
            return;
        }
        pixels.computeIfAbsent(parts[0], k -> new ArrayList<>()).add(parts[1]);
        answer(exchange, 204, "text/plain", "");
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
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
