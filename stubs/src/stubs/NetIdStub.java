package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for NetID's sign-in: the shared-login service (what an account's PAC names as
 * netIdSharedLoginUri) and NetID's authorize endpoint, under /netid/ on the mail backend stub's
 * server, whose accounts and tokens it signs in with:
 * <ul>
 * <li>POST sharedlogin, JSON {access_token, login_hint, follow_url}: the token must be one the mail
 * backend gave out, to the account login_hint. Answers {"url": ".../netid/signin?session=&lt;id&gt;"};
 * 401 for an unknown token, 403 for another account's hint, 400 for a missing field.</li>
 * <li>GET signin?session=&lt;id&gt;: signs the browser in (cookie netid_session), once, and redirects to
 * the follow_url; 404 for an unknown or used session.</li>
 * <li>GET authorize?client_id&amp;redirect_uri&amp;state[&amp;prompt=login]: 401 without a signed-in
 * cookie. With prompt=login a plain page names the account, with a link to go on (the same request
 * plus consent=1); else, or when the user went on, it redirects to
 * redirect_uri?code=&lt;new code&gt;&amp;state=&lt;state&gt;.</li>
 * </ul>
 */
public final class NetIdStub {

    private final MailBackendStub backend;
    private final String baseUrl;
    /** Session id to {login name, follow URL}, until the browser signs in with it. */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** Cookie value to login name. */
    private final Map<String, String> signedIn = new HashMap<>();
    /** Authorization code to the login name it was issued for. */
    private final Map<String, String> codes = new HashMap<>();

    public NetIdStub(MailBackendStub backend, int port) {
        this.backend = backend;
        this.baseUrl = "http://localhost:" + port + "/netid/";
        backend.createContext("/netid/", this::handle);
    }

    /** The account a code was issued for, or null. */
    public synchronized String loginNameOfCode(String code) {
        return codes.get(code);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] answer;
            synchronized (this) {
                answer = answer(exchange);
            }
            int code = Integer.parseInt(answer[0]);
            if (answer[2] != null) exchange.getResponseHeaders().set("Location", answer[2]);
            if (answer[3] != null) exchange.getResponseHeaders().set("Set-Cookie", answer[3]);
            byte[] body = answer[1] == null ? new byte[0] : answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '{' ? "application/json" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }

    /** Returns {code, body, location or null, cookie or null}. */
    private String[] answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/netid/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("sharedlogin") && exchange.getRequestMethod().equals("POST")) {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String token = field(body, "access_token"), hint = field(body, "login_hint"), follow = field(body, "follow_url");
            if (token == null || hint == null || follow == null) return new String[]{"400", null, null, null};
            String loginName = backend.loginNameOfToken(token);
            if (loginName == null) return new String[]{"401", null, null, null};
            if (!loginName.equalsIgnoreCase(hint)) return new String[]{"403", null, null, null};
            String session = UUID.randomUUID().toString();
            sessions.put(session, new String[]{loginName, follow});
            return new String[]{"200", "{\"url\":\"" + baseUrl + "signin?session=" + session + "\"}", null, null};
        }
        if (path.equals("signin")) {
            String[] session = sessions.remove(query.getOrDefault("session", ""));
            if (session == null) return new String[]{"404", null, null, null};
            String cookie = UUID.randomUUID().toString();
            signedIn.put(cookie, session[0]);
            return new String[]{"302", null, session[1], "netid_session=" + cookie + "; Path=/netid/"};
        }
        if (path.equals("authorize")) {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            Matcher m = Pattern.compile("netid_session=([^;]+)").matcher(cookies == null ? "" : cookies);
            String loginName = m.find() ? signedIn.get(m.group(1)) : null;
            String redirectUri = query.get("redirect_uri");
            if (loginName == null) return new String[]{"401", "<html><body>Not signed in to netID.</body></html>", null, null};
            if (redirectUri == null) return new String[]{"400", "<html><body>No redirect_uri.</body></html>", null, null};
            if ("login".equals(query.get("prompt")) && !"1".equals(query.get("consent"))) {
                String goOn = exchange.getRequestURI().toString() + "&consent=1";
                return new String[]{"200", "<html><body><p>Sign in to " + html(query.get("client_id")) + " as "
                        + html(loginName) + "</p><a id=\"continue\" href=\"" + html(goOn) + "\">Continue</a></body></html>", null, null};
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, loginName);
            String state = query.get("state");
            return new String[]{"302", null, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
                    + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)), null};
        }
        return new String[]{"404", null, null, null};
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> pairs = new HashMap<>();
        if (raw == null) return pairs;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            pairs.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return pairs;
    }

    /** A string field of a flat JSON object (the app's payload has no nesting). */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
