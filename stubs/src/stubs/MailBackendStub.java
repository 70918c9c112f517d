package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Stands in for the mail backend's REST mail service (what an account's PAC names as
 * mailServiceBaseUri). It keeps accounts with their access tokens, folders, smart (virtual)
 * folders and mails in memory and answers the app's mail-sync calls from that store, under /mail/:
 * <ul>
 * <li>GET folders: the folder list, with an ETag; 304 when If-None-Match still matches.</li>
 * <li>GET Folder/&lt;id&gt;/Mail and VirtualFolder/&lt;id&gt;/Mail: the mails of a folder, newest first, as
 * JSON headers (Accept: application/json, with ETag / 304) or as plain-text ids, one per line
 * (Accept: text/plain). Query: numberOfMessages=N, condition=mail.internaldate.after:&lt;millis&gt;.</li>
 * <li>GET newsletters: the newsletter page, an HTML list of the mails in the account's newsletter
 * smart folders, newest first.</li>
 * <li>POST submission: sends a mail (JSON from, to, cc, bcc, subject, body, attachments with Base64
 * content); with saveInSentFolder=true it is filed in the Sent folder; forwardedMailId / repliedMailId
 * mark the original. No recipient: 400.</li>
 * <li>POST batchupdate: changes the mails of its JSON mailURIs: moves them to the folder of its
 * folderType or folderIdentifier, sets seen and flagged, or with deleted=true deletes them for good.
 * The changed lists get new ETags, which hash their content.</li>
 * </ul>
 * Every call carries "Authorization: Bearer &lt;token&gt;": an unknown token gets 401, a locked
 * account 403, an unknown folder 404, an unknown condition 400.
 */
public final class MailBackendStub {

    /** A mail; change it through {@link #changeMail}. */
    public static final class Mail {
        public final String id;
        public String folderId;
        public String subject;
        public String from;
        public String to;
        public long internalDate;
        public boolean seen;
        public boolean flagged;
        public boolean forwarded;
        public boolean replied;
        public final List<String> smartFolderIds = new ArrayList<>();
        public final List<Attachment> attachments = new ArrayList<>();

        Mail(String id) {
            this.id = id;
        }
    }

    public static final class Attachment {
        public final String filename;
        public final String contentType;
        public final int size;
        public final boolean inline;

        public Attachment(String filename, String contentType, int size, boolean inline) {
            this.filename = filename;
            this.contentType = contentType;
            this.size = size;
            this.inline = inline;
        }
    }

    private static final class Folder {
        final String id;
        final String name;
        final String type;
        final boolean virtual;

        Folder(String id, String name, String type, boolean virtual) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.virtual = virtual;
        }
    }

    private static final class Account {
        final String token = UUID.randomUUID().toString();
        boolean locked;
        final Map<String, Folder> folders = new LinkedHashMap<>();
        final Map<String, Mail> mails = new LinkedHashMap<>();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final HttpServer server;
    private int nextMailId = 1;

    public MailBackendStub(int port) throws IOException {
        this(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** Answers under /mail/ of a server other stand-ins on the same port share. */
    public MailBackendStub(HttpServer server) {
        this.server = server;
        server.createContext("/mail/", this::handle);
    }

    /** Serves another stand-in's routes on this server (the NetID stand-in, {@link NetIdStub}). */
    public void createContext(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The account an access token was given out to, or null. */
    public synchronized String loginNameOfToken(String token) {
        return accounts.entrySet().stream().filter(e -> e.getValue().token.equals(token))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an account; returns the access token its calls have to carry. */
    public synchronized String addAccount(String loginName) {
        Account account = new Account();
        accounts.put(loginName, account);
        return account.token;
    }

    public synchronized void setLocked(String loginName, boolean locked) {
        accounts.get(loginName).locked = locked;
    }

    /** Adds a real folder; type is INBOX, DRAFTS, SENT, TRASH, SPAM or anything else for a user folder. */
    public synchronized void addFolder(String loginName, String folderId, String name, String type) {
        accounts.get(loginName).folders.put(folderId, new Folder(folderId, name, type, false));
    }

    /** Adds a smart folder; type is its smart-folder type, e.g. newsletter. */
    public synchronized void addSmartFolder(String loginName, String id, String name, String type) {
        accounts.get(loginName).folders.put(id, new Folder(id, name, type, true));
    }

    /** Adds a mail to a real folder, sorted into the given smart folders. */
    public synchronized Mail addMail(String loginName, String folderId, String subject, String from,
                                     long internalDate, String... smartFolderIds) {
        Mail mail = new Mail(String.valueOf(nextMailId++));
        mail.folderId = folderId;
        mail.subject = subject;
        mail.from = from;
        mail.to = loginName;
        mail.internalDate = internalDate;
        mail.smartFolderIds.addAll(List.of(smartFolderIds));
        accounts.get(loginName).mails.put(mail.id, mail);
        return mail;
    }

    public synchronized void changeMail(String loginName, String mailId, Consumer<Mail> change) {
        change.accept(accounts.get(loginName).mails.get(mailId));
    }

    public synchronized void removeMail(String loginName, String mailId) {
        accounts.get(loginName).mails.remove(mailId);
    }

    /** The login whose token "Authorization: Bearer <token>" carries; null for none or a locked account. */
    public synchronized String loginOf(String authorization) {
        return accounts.entrySet().stream().filter(e -> ("Bearer " + e.getValue().token).equals(authorization) && !e.getValue().locked)
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public synchronized boolean hasAccount(String loginName) {
        return accounts.containsKey(loginName);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] answer;
            synchronized (this) {
                answer = answer(exchange);
            }
            int code = Integer.parseInt(answer[0]);
            if (answer[2] != null) exchange.getResponseHeaders().set("ETag", answer[2]);
            byte[] body = answer[1] == null ? new byte[0] : answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer[3] == null ? "application/json" : answer[3]);
            exchange.sendResponseHeaders(code, code == 304 || body.length == 0 ? -1 : body.length);
            if (body.length > 0 && code != 304) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }

    /** Returns {code, body, etag, content type}. */
    private String[] answer(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Account account = accounts.values().stream()
                .filter(a -> ("Bearer " + a.token).equals(authorization)).findFirst().orElse(null);
        if (account == null) return new String[]{"401", null, null, null};
        if (account.locked) return new String[]{"403", null, null, null};
        String path = exchange.getRequestURI().getPath().substring("/mail/".length());
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        if (path.equals("submission") && exchange.getRequestMethod().equals("POST")) return submit(account, exchange);
        if (path.equals("batchupdate") && exchange.getRequestMethod().equals("POST")) return batchUpdate(account, exchange);
        if (path.equals("folders")) {
            String body = "{\"folders\":[" + account.folders.values().stream()
                    .map(f -> folderJson(account, f)).collect(Collectors.joining(",")) + "]}";
            return withEtag(body, tag(body), ifNoneMatch);
        }
        if (path.equals("newsletters")) {
            String rows = account.mails.values().stream()
                    .filter(m -> m.smartFolderIds.stream().anyMatch(id -> account.folders.containsKey(id) && account.folders.get(id).type.equals("newsletter")))
                    .sorted(Comparator.comparingLong((Mail m) -> m.internalDate).reversed())
                    .map(m -> "<li>" + (m.from + ": " + m.subject).replace("&", "&amp;").replace("<", "&lt;") + "</li>")
                    .collect(Collectors.joining());
            return new String[]{"200", "<html><body><ul>" + rows + "</ul></body></html>", null, "text/html"};
        }
        String[] parts = path.split("/");
        Folder folder = parts.length == 3 && parts[2].equals("Mail") ? account.folders.get(parts[1]) : null;
        if (folder == null || !parts[0].equals(folder.virtual ? "VirtualFolder" : "Folder")) {
            return new String[]{"404", null, null, null};
        }
        List<Mail> mails = mailsOf(account, folder);
        int limit = mails.size();
        for (String[] query : query(exchange)) {
            if (query[0].equals("numberOfMessages")) {
                limit = Integer.parseInt(query[1]);
            } else if (query[0].equals("condition") && query[1].startsWith("mail.internaldate.after:")) {
                long after = Long.parseLong(query[1].substring("mail.internaldate.after:".length()));
                mails.removeIf(m -> m.internalDate <= after);
            } else if (query[0].equals("condition")) {
                return new String[]{"400", null, null, null};
            }
        }
        mails = mails.subList(0, Math.min(limit, mails.size()));
        String accept = exchange.getRequestHeaders().getFirst("Accept");
        if (accept != null && accept.contains("text/plain")) {
            return new String[]{"200", mails.stream().map(m -> "Mail/" + m.id + "\n").collect(Collectors.joining()), null, "text/plain"};
        }
        String list = mails.stream().map(MailBackendStub::headerJson).collect(Collectors.joining(","));
        String etag = tag(list);
        return withEtag("{\"mails\":[" + list + "],\"etag\":" + json(etag) + "}", etag, ifNoneMatch);
    }

    private String[] submit(Account account, HttpExchange exchange) throws IOException {
        JsonNode sent = new ObjectMapper().readTree(exchange.getRequestBody());
        List<String> to = new ArrayList<>();
        sent.get("to").forEach(a -> to.add(a.asText()));
        if (to.isEmpty() && sent.get("cc").isEmpty() && sent.get("bcc").isEmpty()) return new String[]{"400", null, null, null};
        Mail mail = new Mail(String.valueOf(nextMailId++));
        mail.subject = sent.path("subject").asText(null);
        mail.from = sent.get("from").asText();
        mail.to = String.join(", ", to);
        mail.internalDate = System.currentTimeMillis();
        mail.seen = true;
        sent.get("attachments").forEach(a -> mail.attachments.add(new Attachment(a.get("fileName").asText(),
                a.get("contentType").asText(), java.util.Base64.getDecoder().decode(a.get("content").asText()).length, false)));
        for (String[] query : query(exchange)) {
            Mail original = account.mails.get(query[1].substring(query[1].lastIndexOf('/') + 1));
            if (query[0].equals("forwardedMailId") && original != null) original.forwarded = true;
            if (query[0].equals("repliedMailId") && original != null) original.replied = true;
            if (query[0].equals("saveInSentFolder") && query[1].equals("true")) {
                account.folders.values().stream().filter(f -> f.type.equals("SENT")).findFirst().ifPresent(f -> {
                    mail.folderId = f.id;
                    account.mails.put(mail.id, mail);
                });
            }
        }
        return new String[]{"200", "{\"mailURI\":" + json("Mail/" + mail.id) + "}", null, null};
    }

    private String[] batchUpdate(Account account, HttpExchange exchange) throws IOException {
        JsonNode update = new ObjectMapper().readTree(exchange.getRequestBody());
        String type = update.path("folderType").asText(null);
        Folder target = type == null ? account.folders.get(update.path("folderIdentifier").asText(""))
                : account.folders.values().stream().filter(f -> f.type.equals(type)).findFirst().orElse(null);
        if ((type != null || update.has("folderIdentifier")) && (target == null || target.virtual)) return new String[]{"404", null, null, null};
        for (JsonNode uri : update.path("mailURIs")) {
            String id = uri.asText().substring(uri.asText().lastIndexOf('/') + 1);
            Mail mail = update.path("deleted").asBoolean() ? account.mails.remove(id) : account.mails.get(id);
            if (mail == null) continue;
            if (target != null) mail.folderId = target.id;
            mail.seen = update.path("seen").asBoolean(mail.seen);
            mail.flagged = update.path("flagged").asBoolean(mail.flagged);
        }
        return new String[]{"204", null, null, null};
    }

    private static String[] withEtag(String body, String etag, String ifNoneMatch) {
        return etag.equals(ifNoneMatch) ? new String[]{"304", null, etag, null} : new String[]{"200", body, etag, null};
    }

    private static List<Mail> mailsOf(Account account, Folder folder) {
        return account.mails.values().stream()
                .filter(m -> folder.virtual ? m.smartFolderIds.contains(folder.id) : m.folderId.equals(folder.id))
                .sorted(Comparator.comparingLong((Mail m) -> m.internalDate).reversed())
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private static String folderJson(Account account, Folder folder) {
        List<Mail> mails = mailsOf(account, folder);
        long unread = mails.stream().filter(m -> !m.seen).count();
        return "{" + (folder.virtual ? "\"virtualFolderIdentifier\":" : "\"folderIdentifier\":") + json(folder.id)
                + ",\"mailsURI\":" + json((folder.virtual ? "VirtualFolder/" : "Folder/") + folder.id + "/Mail")
                + ",\"attribute\":{\"folderName\":" + json(folder.name) + ",\"folderFullname\":" + json(folder.name)
                + ",\"folderType\":" + json(folder.type) + ",\"virtual\":" + folder.virtual + "}"
                + ",\"quota\":{\"totalMessages\":" + mails.size() + ",\"unreadMessages\":" + unread + "}}";
    }

    private static String headerJson(Mail mail) {
        String uri = "../../Mail/" + mail.id;
        List<String> attachments = new ArrayList<>();
        for (int i = 0; i < mail.attachments.size(); i++) {
            Attachment a = mail.attachments.get(i);
            attachments.add("{\"contentType\":" + json(a.contentType) + ",\"filename\":" + json(a.filename)
                    + ",\"estimatedSize\":" + a.size + ",\"inline\":" + a.inline
                    + ",\"attachmentURI\":" + json(uri + "/Attachment/" + i) + "}");
        }
        return "{\"mailURI\":" + json(uri) + ",\"mailBodyURI\":" + json(uri + "/Body")
                + ",\"isSeen\":" + mail.seen + ",\"isFlagged\":" + mail.flagged
                + ",\"isForwarded\":" + mail.forwarded + ",\"isReplied\":" + mail.replied
                + ",\"attribute\":{\"internalDate\":" + mail.internalDate + ",\"date\":" + mail.internalDate
                + ",\"folderIdentifier\":" + json(mail.folderId) + ",\"virtualFolderIdentifiers\":["
                + mail.smartFolderIds.stream().map(MailBackendStub::json).collect(Collectors.joining(","))
                + "],\"subject\":" + json(mail.subject) + ",\"from\":" + json(mail.from) + ",\"to\":" + json(mail.to)
                + "},\"attachments\":{\"attachment\":[" + String.join(",", attachments) + "]}}";
    }

    private static List<String[]> query(HttpExchange exchange) {
        List<String[]> pairs = new ArrayList<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return pairs;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            pairs.add(new String[]{decode(kv[0]), kv.length > 1 ? decode(kv[1]) : ""});
        }
        return pairs;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String tag(String content) {
        return "\"" + Integer.toHexString(content.hashCode()) + "\"";
    }

    private static String json(String s) {
        if (s == null) return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
