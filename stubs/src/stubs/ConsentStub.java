package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stands in for the consent service behind the app's consent layer (PPP): it hands out layer access
 * tokens, tells which layer the server forces next for an account, serves the consent page and
 * records the answers given on it. Accounts are told apart by the bearer token of their mail
 * login.
 * <ul>
 *   <li>{@code POST /ppp/token?validity=<ms>} (account token): a layer token valid that long,
 *       {@code {"accessToken": ..., "expiresIn": ...}};</li>
 *   <li>{@code GET /ppp/nextShowLayer} (account token): {@code {"nextShowLayer": <layer or null>}},
 *       the oldest forced layer the account has not answered;</li>
 *   <li>{@code GET /ppp/<os>/landing?permissionlayer=..&portal=..} (layer token): the consent page, its
 *       title the layer's name ("campaign" when none is forced), with an accept and a decline link;</li>
 *   <li>{@code GET /ppp/answer?token=..&layer=..&decision=..}: records the answer, drops the layer
 *       from the account's forced layers, and redirects to {@code ppp://close}.</li>
 * </ul>
 * One instance per port and JVM: {@link #start(int)} returns the running one.
 */
public final class ConsentStub {

    /** An answer given on the consent page. */
    public static final class Answer {
        public final String accountToken;
        public final String layer;
        public final String decision;

        Answer(String accountToken, String layer, String decision) {
            this.accountToken = accountToken;
            this.layer = layer;
            this.decision = decision;
        }
    }

    private static final class LayerToken {
        final String accountToken;
        final long expiresAt;

        LayerToken(String accountToken, long expiresAt) {
            this.accountToken = accountToken;
            this.expiresAt = expiresAt;
        }
    }

    private static final Map<Integer, ConsentStub> RUNNING = new HashMap<>();

    private final HttpServer server;
    private final Map<String, Deque<String>> forcedLayers = new HashMap<>();
    private final Map<String, LayerToken> layerTokens = new HashMap<>();
    private final List<Answer> answers = new ArrayList<>();
    private volatile long tokenDelayMillis;

    private ConsentStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ppp/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized ConsentStub start(int port) throws IOException {
        ConsentStub stub = RUNNING.get(port);
        if (stub == null) {
            stub = new ConsentStub(port);
            RUNNING.put(port, stub);
        }
        return stub;
    }

    /** Makes the server force [layer] for the account of [accountToken], after those forced before. */
    public synchronized void forceLayer(String accountToken, String layer) {
        forcedLayers.computeIfAbsent(accountToken, t -> new ArrayDeque<>()).add(layer);
    }

    /** Makes the token endpoint answer only after this long, as a slow server does. */
    public void setTokenDelay(long millis) {
        tokenDelayMillis = millis;
    }

    public synchronized List<Answer> answers() {
        return new ArrayList<>(answers);
    }

    /** Forgets forced layers, tokens and answers, and answers at once again. */
    public synchronized void clear() {
        forcedLayers.clear();
        layerTokens.clear();
        answers.clear();
        tokenDelayMillis = 0;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String bearer = bearer(exchange);
        if (path.equals("/ppp/token") && "POST".equals(exchange.getRequestMethod()) && bearer != null) {
            sleep(tokenDelayMillis);
            long validity = Long.parseLong(query.getOrDefault("validity", "600000"));
            String token = UUID.randomUUID().toString();
            synchronized (this) {
                layerTokens.put(token, new LayerToken(bearer, System.currentTimeMillis() + validity));
            }
            answer(exchange, 200, "application/json", "{\"accessToken\":\"" + token + "\",\"expiresIn\":" + validity + "}");
        } else if (path.equals("/ppp/nextShowLayer") && bearer != null) {
            String layer;
            synchronized (this) {
                Deque<String> layers = forcedLayers.get(bearer);
                layer = layers == null ? null : layers.peek();
            }
            answer(exchange, 200, "application/json", "{\"nextShowLayer\":" + (layer == null ? "null" : "\"" + layer + "\"") + "}");
        } else if (path.endsWith("/landing") && validLayerToken(bearer) != null) {
            String layer = query.getOrDefault("permissionlayer", "");
            String name = layer.isEmpty() ? "campaign" : layer;
            String answerUrl = "/ppp/answer?token=" + bearer + "&layer=" + name + "&decision=";
            answer(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + name + "</title></head><body>"
                    + "<h1>Your privacy at " + query.getOrDefault("portal", "") + "</h1>"
                    + "<p>We and our partners would like to use your data for tracking and ads.</p>"
                    + "<a href=\"" + answerUrl + "accept\">Accept</a> <a href=\"" + answerUrl + "decline\">Decline</a>"
                    + "</body></html>");
        } else if (path.equals("/ppp/answer") && validLayerToken(query.get("token")) != null) {
            LayerToken layerToken = validLayerToken(query.get("token"));
            String layer = query.getOrDefault("layer", "");
            synchronized (this) {
                answers.add(new Answer(layerToken.accountToken, layer, query.getOrDefault("decision", "")));
                Deque<String> layers = forcedLayers.get(layerToken.accountToken);
                if (layers != null) {
                    layers.remove(layer);
                }
            }
            exchange.getResponseHeaders().set("Location", "ppp://close");
            answer(exchange, 302, "text/plain", "");
        } else {
            answer(exchange, bearer == null ? 401 : 404, "text/plain", "");
        }
    }

    private synchronized LayerToken validLayerToken(String token) {
        LayerToken layerToken = token == null ? null : layerTokens.get(token);
        return layerToken != null && layerToken.expiresAt > System.currentTimeMillis() ? layerToken : null;
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring("Bearer ".length()) : null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void answer(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }
}
