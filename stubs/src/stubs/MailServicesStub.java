package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the mail backend's other services an account's PAC names, on the server of a
 * {@link MailBackendStub} and with its accounts: every call but the config carries the account's
 * "Authorization: Bearer &lt;token&gt;" (else 401). What it answers is what was stored, by the calls or by
 * the methods below:
 * <ul>
 * <li>/accountinfo/identities: GET the identities, PUT identities/&lt;email&gt; {"name"} renames one;
 * POST /accountinfo/service/recipients/check [addresses]: VALID, INVALID (malformed) or UNKNOWN (no
 * such mailbox on the asking account's own domain) per address.</li>
 * <li>GET /mail/Mail/&lt;id&gt;/Attachment/&lt;n&gt;: a JPEG thumbnail of a stored image attachment, of the size
 * the Accept header asks (width=W; height=H).</li>
 * <li>/mail/drafts: POST uploads, PUT drafts/&lt;uid&gt; replaces, GET lists (newest first, ETag,
 * numberOfMessages, condition=mail.internaldate.after:&lt;millis&gt;), GET drafts/&lt;uid&gt;[/preview|/body],
 * POST drafts/batchupdate moves the named drafts to the trash.</li>
 * <li>GET /pgp/directory/publickeys/&lt;email&gt;; /pgp/service/settings, keysafe and changelog (GET with
 * If-None-Match, PUT with If-Match, DELETE).</li>
 * <li>POST /securityverification/metadata/ and answers/ {"confirmationUuid", "userAnswer"}.</li>
 * <li>GET /config/: the remote config document (no token).</li>
 * </ul>
 */
public final class MailServicesStub {

    private record Reply(int code, byte[] body, String type, String etag) {
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern SIZE = Pattern.compile("width=(\\d+);\\s*height=(\\d+)");
    private static final String AFTER = "mail.internaldate.after:";

    private final MailBackendStub backend;
    private final Map<String, Map<String, String>> identities = new HashMap<>();
    private final Map<String, Map<String, ObjectNode>> drafts = new HashMap<>();
    private final Map<String, List<ObjectNode>> trash = new HashMap<>();
    private final Map<String, String> publicKeys = new HashMap<>();
    private final Map<String, String> keySafes = new HashMap<>();
    private final Map<String, String> pgpSettings = new HashMap<>();
    private final Map<String, byte[]> changelogs = new HashMap<>();
    private final Map<String, String[]> processes = new HashMap<>();
    private final Map<String, String> answers = new HashMap<>();
    private String config;
    private int nextDraft = 1;
    private long lastDraftDate;

    public MailServicesStub(MailBackendStub backend, HttpServer server) {
        this.backend = backend;
        for (String path : new String[]{"/accountinfo/", "/mail/Mail/", "/mail/drafts", "/pgp/", "/securityverification/", "/config/"}) {
            server.createContext(path, this::handle);
        }
    }

    public synchronized void addIdentity(String login, String email, String name) {
        identities.computeIfAbsent(login, k -> new LinkedHashMap<>()).put(email, name);
    }

    public synchronized void putPublicKey(String email, String armoredKey) {
        publicKeys.put(email.toLowerCase(Locale.ROOT), armoredKey);
    }

    public synchronized void putKeySafe(String login, String armoredKeyPair) {
        keySafes.put(login, armoredKeyPair);
    }

    public synchronized void putPgpSettings(String login, String settingsJson) {
        pgpSettings.put(login, settingsJson);
    }

    public synchronized void addConfirmationProcess(String login, String uuid, String userName, String loginDescription) {
        processes.put(uuid, new String[]{login, userName, loginDescription});
    }

    /** The answer given to a confirmation process, null while there is none. */
    public synchronized String answerOf(String uuid) {
        return answers.get(uuid);
    }

    /** The subjects of the drafts moved to the trash. */
    public synchronized List<String> trashedDrafts(String login) {
        return trash.getOrDefault(login, List.of()).stream().map(d -> d.path("subject").asText()).toList();
    }

    public synchronized void putConfig(String configJson) {
        config = configJson;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Reply reply;
            try {
                synchronized (this) {
                    reply = answer(exchange);
                }
            } catch (IOException | RuntimeException e) {
                reply = status(400);
            }
            if (reply.etag != null) exchange.getResponseHeaders().set("ETag", reply.etag);
            if (reply.type != null) exchange.getResponseHeaders().set("Content-Type", reply.type);
            byte[] body = reply.body == null ? new byte[0] : reply.body;
            exchange.sendResponseHeaders(reply.code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) exchange.getResponseBody().write(body);
        }
    }

    private Reply answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.startsWith("/config/")) return config == null ? status(404) : json(config);
        String login = backend.loginOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (login == null) return status(401);
        byte[] in = exchange.getRequestBody().readAllBytes();
        Headers headers = exchange.getRequestHeaders();
        if (path.startsWith("/accountinfo/")) return accountInfo(login, path.substring(13), method, in);
        if (path.startsWith("/mail/Mail/")) return thumbnail(login, path.substring(11).split("/"), headers.getFirst("Accept"));
        if (path.startsWith("/mail/drafts")) return drafts(login, path.substring(12), method, in, exchange);
        if (path.startsWith("/pgp/")) return pgp(login, path.substring(5), method, in, headers);
        return securityVerification(login, path.substring(22), JSON.readTree(in));
    }

    private Reply accountInfo(String login, String path, String method, byte[] in) throws IOException {
        Map<String, String> own = identities.computeIfAbsent(login, k -> new LinkedHashMap<>());
        if (path.equals("identities") && method.equals("GET")) {
            ArrayNode list = JSON.createArrayNode();
            own.forEach((email, name) -> list.addObject().put("email", email).put("name", name));
            return json(JSON.createObjectNode().set("identities", list));
        }
        if (path.startsWith("identities/") && method.equals("PUT")) {
            String email = path.substring(11);
            if (!own.containsKey(email)) return status(404);
            own.put(email, JSON.readTree(in).path("name").asText());
            return status(204);
        }
        if (!path.equals("service/recipients/check")) return status(404);
        ObjectNode states = JSON.createObjectNode();
        String ownDomain = login.substring(login.indexOf('@') + 1);
        for (JsonNode node : JSON.readTree(in)) {
            String address = node.asText();
            int at = address.indexOf('@');
            boolean wellFormed = at > 0 && at == address.lastIndexOf('@') && at < address.length() - 1;
            states.put(address, !wellFormed ? "INVALID"
                    : address.substring(at + 1).equalsIgnoreCase(ownDomain) && !backend.hasAccount(address) ? "UNKNOWN" : "VALID");
        }
        return json(states);
    }

    private Reply thumbnail(String login, String[] parts, String accept) throws IOException {
        Matcher size = SIZE.matcher(accept == null ? "" : accept);
        if (parts.length != 3 || !parts[1].equals("Attachment")) return status(404);
        if (!size.find()) return status(406);
        int index = Integer.parseInt(parts[2]);
        String[] type = new String[1];
        backend.changeMail(login, parts[0], mail -> {
            if (mail != null && index < mail.attachments.size()) type[0] = mail.attachments.get(index).contentType;
        });
        if (type[0] == null) return status(404);
        if (!type[0].startsWith("image/")) return status(415);
        BufferedImage image = new BufferedImage(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)), BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return new Reply(200, out.toByteArray(), "image/jpeg", null);
    }

    private Reply drafts(String login, String rest, String method, byte[] in, HttpExchange exchange) throws IOException {
        Map<String, ObjectNode> own = drafts.computeIfAbsent(login, k -> new LinkedHashMap<>());
        if (rest.isEmpty() && method.equals("POST")) {
            String uid = String.valueOf(nextDraft++);
            own.put(uid, draft(uid, in));
            return json(meta(own.get(uid)));
        }
        if (rest.isEmpty()) return draftList(own, exchange);
        String[] parts = rest.substring(1).split("/");
        if (parts[0].equals("batchupdate")) {
            JsonNode update = JSON.readTree(in);
            if (!update.path("folderType").asText().equals("TRASH")) return status(400);
            for (JsonNode uri : update.path("mailURIs")) {
                ObjectNode removed = own.remove(uri.asText().substring(uri.asText().lastIndexOf('/') + 1));
                if (removed != null) trash.computeIfAbsent(login, k -> new ArrayList<>()).add(removed);
            }
            return status(204);
        }
        ObjectNode draft = own.get(parts[0]);
        if (draft == null) return status(404);
        if (parts.length == 1 && method.equals("PUT")) {
            own.put(parts[0], draft(parts[0], in));
            return json(meta(own.get(parts[0])));
        }
        if (parts.length == 1) return json(meta(draft));
        String body = draft.path("body").asText("");
        if (parts[1].equals("body")) return text(body);
        String preview = body.replaceAll("\\s+", " ").trim();
        return parts[1].equals("preview") ? text(preview.substring(0, Math.min(100, preview.length()))) : status(404);
    }

    private ObjectNode draft(String uid, byte[] in) throws IOException {
        lastDraftDate = Math.max(System.currentTimeMillis(), lastDraftDate + 1);
        return ((ObjectNode) JSON.readTree(in)).put("mailURI", "drafts/" + uid).put("date", lastDraftDate);
    }

    private static ObjectNode meta(ObjectNode draft) {
        ObjectNode meta = draft.deepCopy();
        meta.remove("body");
        return meta;
    }

    private Reply draftList(Map<String, ObjectNode> own, HttpExchange exchange) {
        List<ObjectNode> list = new ArrayList<>(own.values());
        list.sort(Comparator.comparingLong((ObjectNode d) -> d.path("date").asLong()).reversed());
        int limit = list.size();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            if (key.equals("numberOfMessages")) {
                limit = Integer.parseInt(value);
            } else if (key.equals("condition") && value.startsWith(AFTER)) {
                long after = Long.parseLong(value.substring(AFTER.length()));
                list.removeIf(d -> d.path("date").asLong() <= after);
            } else if (key.equals("condition")) {
                return status(400);
            }
        }
        ArrayNode mails = JSON.createArrayNode();
        list.subList(0, Math.min(limit, list.size())).forEach(d -> mails.add(meta(d)));
        String body = JSON.createObjectNode().set("mails", mails).toString();
        return tagged(new Reply(200, bytes(body), "application/json", tag(body)), exchange.getRequestHeaders());
    }

    private Reply pgp(String login, String path, String method, byte[] in, Headers headers) {
        if (path.startsWith("directory/publickeys/")) {
            String key = publicKeys.get(path.substring(21).toLowerCase(Locale.ROOT));
            return key == null ? status(404) : tagged(new Reply(200, bytes(key), "application/pgp-keys", tag(key)), headers);
        }
        if (path.equals("service/settings")) return pgpSettings.containsKey(login) ? json(pgpSettings.get(login)) : status(404);
        if (path.equals("service/keysafe")) {
            return keySafes.containsKey(login) ? new Reply(200, bytes(keySafes.get(login)), "application/pgp-keys", null) : status(404);
        }
        if (!path.equals("service/changelog")) return status(404);
        byte[] stored = changelogs.get(login);
        String etag = stored == null ? null : tag(new String(stored, StandardCharsets.ISO_8859_1));
        switch (method) {
            case "GET":
                return stored == null ? status(404) : tagged(new Reply(200, stored, "application/octet-stream", etag), headers);
            case "PUT":
                String ifMatch = headers.getFirst("If-Match");
                if (ifMatch != null && !ifMatch.equals(etag)) return status(412);
                changelogs.put(login, in);
                return new Reply(204, null, null, tag(new String(in, StandardCharsets.ISO_8859_1)));
            case "DELETE":
                return changelogs.remove(login) == null ? status(404) : status(204);
            default:
                return status(405);
        }
    }

    private Reply securityVerification(String login, String path, JsonNode payload) {
        String uuid = payload.path("confirmationUuid").asText();
        String[] process = processes.get(uuid);
        if (process == null || !process[0].equals(login)) return status(404);
        if (path.equals("metadata/")) {
            return json(JSON.createObjectNode().put("userName", process[1]).put("loginDescription", process[2]));
        }
        if (!path.equals("answers/")) return status(404);
        if (answers.containsKey(uuid)) return status(409);
        String answer = payload.path("userAnswer").asText();
        if (!answer.equals("CONFIRM") && !answer.equals("BLOCK")) return status(400);
        answers.put(uuid, answer);
        return status(204);
    }

    private static Reply tagged(Reply reply, Headers headers) {
        return reply.etag.equals(headers.getFirst("If-None-Match")) ? new Reply(304, null, null, reply.etag) : reply;
    }

    private static Reply status(int code) {
        return new Reply(code, null, null, null);
    }

    private static Reply json(Object body) {
        return new Reply(200, bytes(body.toString()), "application/json", null);
    }

    private static Reply text(String body) {
        return new Reply(200, bytes(body), "text/plain; charset=utf-8", null);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String tag(String content) {
        return "\"" + Integer.toHexString(content.hashCode()) + "\"";
    }
}
