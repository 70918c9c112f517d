package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the outside services the app reports to: the tracking pixel endpoints (the
 * "brain" batch pixels and the index pixel), AppMon (app monitoring) and Sentry's event store.
 * It keeps everything it is sent, in order, for a test or the start command to read:
 * <ul>
 *   <li>{@code GET /tracking/<endpoint>/?<query>}: a {@link Pixel} with the endpoint and the query;</li>
 *   <li>{@code POST /appmon}: the event's JSON;</li>
 *   <li>{@code POST /api/<project>/store/}: the Sentry event's JSON (gunzipped when sent gzipped).</li>
 * </ul>
 * One instance per port and JVM: {@link #start(int)} returns the running one.
 */
public final class TrackingStub {

    /** A tracking pixel: the endpoint ("brain", "trop") and the query parameters, decoded. */
    public static final class Pixel {
        public final String endpoint;
        public final Map<String, String> query;

        Pixel(String endpoint, Map<String, String> query) {
            this.endpoint = endpoint;
            this.query = query;
        }

        @Override
        public String toString() {
            return endpoint + query;
        }
    }

    private static final Map<Integer, TrackingStub> RUNNING = new LinkedHashMap<>();

    private final HttpServer server;
    private final List<Pixel> pixels = new CopyOnWriteArrayList<>();
    private final List<String> appMonEvents = new CopyOnWriteArrayList<>();
    private final List<String> crashReports = new CopyOnWriteArrayList<>();

    private TrackingStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tracking/", this::pixel);
        server.createContext("/appmon", exchange -> record(exchange, appMonEvents));
        server.createContext("/api/", exchange -> record(exchange, crashReports));
        server.start();
    }

    public static synchronized TrackingStub start(int port) throws IOException {
        TrackingStub stub = RUNNING.get(port);
        if (stub == null) {
            stub = new TrackingStub(port);
            RUNNING.put(port, stub);
        }
        return stub;
    }

    public List<Pixel> pixels() {
        return Collections.unmodifiableList(new ArrayList<>(pixels));
    }

    public List<String> appMonEvents() {
        return Collections.unmodifiableList(new ArrayList<>(appMonEvents));
    }

    public List<String> crashReports() {
        return Collections.unmodifiableList(new ArrayList<>(crashReports));
    }

    /** Forgets what was recorded so far. */
    public void clear() {
        pixels.clear();
        appMonEvents.clear();
        crashReports.clear();
    }

    private void pixel(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/tracking/".length());
        String endpoint = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        pixels.add(new Pixel(endpoint, query));
        answer(exchange, 204);
    }

    private static void record(HttpExchange exchange, List<String> into) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405);
            return;
        }
        InputStream body = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        into.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
        answer(exchange, 200);
    }

    private static void answer(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
