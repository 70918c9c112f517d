/*
 * Every request goes through the synchronized handle, which splits the path after /onlinestorage/
 * and dispatches on its first segment; resource calls then branch in handleResource on the third
 * segment, so the items map is only read or changed under the instance lock, as it also is through
 * addFolder, addFile and item. Folder paths, name clashes and nesting are all worked out by
 * walking parentId links through that one map. A move first resolves every id, then checks every
 * item against the target, and only then re-parents them, so a 404, 400 or 409 leaves the tree
 * unchanged.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stands in for the online-storage service (what R.string.online_storage_base_url names). It keeps
 * folders and files (content, description, photo metadata, link shares) in memory and answers the
 * app's calls under /onlinestorage/ from that store:
 * <ul>
 * <li>GET resources/&lt;id&gt; and resources/&lt;id&gt;/children; GET folders (every folder with its path).
 * "root" is the id of the root folder.</li>
 * <li>PATCH resources/&lt;id&gt; with {"name"} or {"description"}: renames or describes, answers the item.</li>
 * <li>POST move with {"resourceIds", "targetParentId"}.</li>
 * <li>POST resources/&lt;id&gt;/shares creates a link share; DELETE resources/&lt;id&gt;/shares/&lt;shareId&gt;
 * removes it; GET share/&lt;token&gt; serves the content while the link lives.</li>
 * <li>GET resources/&lt;id&gt;/thumbnail?size=N: the image scaled to fit N pixels, as PNG.</li>
 * </ul>
 * Unknown ids get 404, bad names or targets 400, a name taken in the folder 409, an expired link 410.
 */
public final class OnlineStorageStub {

    public static final String CONTEXT = "/onlinestorage/";
    public static final String ROOT_ID = "root";

    /** A file or folder; tests may set the photo fields of a file directly. */
    public static final class Item {
        public final String id;
        public final boolean folder;
        public String name;
        public String parentId;
        public String mimeType;
        public byte[] content = new byte[0];
        public long lastModified = System.currentTimeMillis();
        public String description;
        public Long captureDate;
        public String cameraMake;
        public String cameraModel;
        public Double latitude;
        public Double longitude;
        public final List<Share> shares = new ArrayList<>();

        Item(String id, boolean folder, String name, String parentId) {
            this.id = id;
            this.folder = folder;
            this.name = name;
            this.parentId = parentId;
        }
    }

    public static final class Share {
        public final String id = UUID.randomUUID().toString();
        public final String token = UUID.randomUUID().toString().replace("-", "");
        public Long expirationDate;
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private HttpServer ownServer;

    /** Serves under /onlinestorage/ of [server], next to other stand-ins on it. */
    public OnlineStorageStub(HttpServer server) {
        items.put(ROOT_ID, new Item(ROOT_ID, true, "Online storage", null));
        server.createContext(CONTEXT, this::handle);
    }

    /** A stub with its own server on localhost:[port], started. */
    public static OnlineStorageStub start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        OnlineStorageStub stub = new OnlineStorageStub(server);
        stub.ownServer = server;
        server.start();
        return stub;
    }

    public void stop() {
        if (ownServer != null) ownServer.stop(0);
    }

    public synchronized Item addFolder(String parentId, String name) {
        return add(new Item(UUID.randomUUID().toString(), true, name, parentId));
    }

    public synchronized Item addFile(String parentId, String name, String mimeType, byte[] content) {
        Item item = add(new Item(UUID.randomUUID().toString(), false, name, parentId));
        item.mimeType = mimeType;
        item.content = content;
        return item;
    }

    public synchronized Item item(String id) {
        return items.get(id);
    }

    private Item add(Item item) {
        items.put(item.id, item);
        return item;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] path = exchange.getRequestURI().getPath().substring(CONTEXT.length()).split("/");
            String method = exchange.getRequestMethod();
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path[0].equals("folders") && method.equals("GET")) {
                List<Object> folders = new ArrayList<>();
                items.values().stream().filter(it -> it.folder).map(it -> Map.of("resourceId", it.id, "path", path(it)))
                        .sorted(Comparator.comparing(m -> m.get("path"))).forEach(folders::add);
                sendJson(exchange, 200, folders);
            } else if (path[0].equals("move") && method.equals("POST")) {
                move(exchange, mapper.readTree(exchange.getRequestBody()));
            } else if (path[0].equals("share") && path.length == 2 && method.equals("GET")) {
                serveShare(exchange, path[1]);
            } else if (path[0].equals("resources") && path.length >= 2) {
                Item item = items.get(path[1]);
                if (item == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    handleResource(exchange, method, host, item, path);
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        }
    }

    private void handleResource(HttpExchange exchange, String method, String host, Item item, String[] path) throws IOException {
        String sub = path.length > 2 ? path[2] : "";
        if (sub.isEmpty() && method.equals("GET")) {
            sendJson(exchange, 200, json(item, host));
        } else if (sub.isEmpty() && method.equals("PATCH")) {
            JsonNode changes = mapper.readTree(exchange.getRequestBody());
            if (changes.has("name")) {
                String name = changes.get("name").asText();
                if (name.isBlank() || name.contains("/") || item.parentId == null) {
                    send(exchange, 400, "text/plain", new byte[0]);
                    return;
                }
                if (nameTaken(item.parentId, name, item)) {
                    send(exchange, 409, "text/plain", new byte[0]);
                    return;
                }
                item.name = name;
            }
            if (changes.has("description")) item.description = changes.get("description").asText();
            sendJson(exchange, 200, json(item, host));
        } else if (sub.equals("children") && method.equals("GET") && item.folder) {
            List<Object> children = new ArrayList<>();
            items.values().stream().filter(it -> item.id.equals(it.parentId))
                    .sorted(Comparator.comparing((Item it) -> !it.folder).thenComparing(it -> it.name.toLowerCase()))
                    .forEach(it -> children.add(json(it, host)));
            sendJson(exchange, 200, children);
        } else if (sub.equals("shares") && path.length == 3 && method.equals("POST")) {
            Share share = new Share();
            item.shares.add(share);
            sendJson(exchange, 201, shareJson(share, host));
        } else if (sub.equals("shares") && path.length == 4 && method.equals("DELETE")) {
            boolean removed = item.shares.removeIf(share -> share.id.equals(path[3]));
            send(exchange, removed ? 204 : 404, "text/plain", null);
        } else if (sub.equals("thumbnail") && method.equals("GET")) {
            serveThumbnail(exchange, item);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void move(HttpExchange exchange, JsonNode request) throws IOException {
        Item target = items.get(request.path("targetParentId").asText());
        List<Item> moved = new ArrayList<>();
        for (JsonNode id : request.path("resourceIds")) {
            Item item = items.get(id.asText());
            if (item == null || target == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            moved.add(item);
        }
        for (Item item : moved) {
            // A folder cannot go into itself or below itself, and the root goes nowhere.
            if (!target.folder || item.parentId == null || isInside(target, item)) {
                send(exchange, 400, "text/plain", new byte[0]);
                return;
            }
            if (!item.parentId.equals(target.id) && nameTaken(target.id, item.name, item)) {
                send(exchange, 409, "text/plain", new byte[0]);
                return;
            }
        }
        for (Item item : moved) item.parentId = target.id;
        send(exchange, 204, "text/plain", null);
    }

    private void serveShare(HttpExchange exchange, String token) throws IOException {
        for (Item item : items.values()) {
            for (Share share : item.shares) {
                if (share.token.equals(token)) {
                    boolean expired = share.expirationDate != null && share.expirationDate <= System.currentTimeMillis();
                    send(exchange, expired ? 410 : 200, item.mimeType, expired ? new byte[0] : item.content);
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private void serveThumbnail(HttpExchange exchange, Item item) throws IOException {
        BufferedImage image = item.folder ? null : ImageIO.read(new ByteArrayInputStream(item.content));
        if (image == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        int size = query != null && query.startsWith("size=") ? Integer.parseInt(query.substring(5)) : 256;
        double scale = Math.min(1.0, (double) size / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumbnail.createGraphics();
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private boolean nameTaken(String folderId, String name, Item except) {
        return items.values().stream().anyMatch(it -> it != except && folderId.equals(it.parentId) && it.name.equalsIgnoreCase(name));
    }

    private boolean isInside(Item folder, Item ancestor) {
        for (Item it = folder; it != null; it = it.parentId == null ? null : items.get(it.parentId)) {
            if (it == ancestor) return true;
        }
        return false;
    }

    private String path(Item folder) {
        if (folder.parentId == null) return "/";
        String parent = path(items.get(folder.parentId));
        return (parent.equals("/") ? "" : parent) + "/" + folder.name;
    }

    private Map<String, Object> json(Item item, String host) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("resourceId", item.id);
        json.put("name", item.name);
        json.put("parentResourceId", item.parentId);
        json.put("folder", item.folder);
        json.put("mimeType", item.mimeType);
        json.put("size", item.content.length);
        json.put("lastModified", item.lastModified);
        json.put("description", item.description);
        BufferedImage image = null;
        try {
            image = item.folder ? null : ImageIO.read(new ByteArrayInputStream(item.content));
        } catch (IOException e) {
            // not an image: no preview, no photo data
        }
        if (image != null) {
            json.put("thumbnailUrl", host + CONTEXT + "resources/" + item.id + "/thumbnail?size={size}");
            Map<String, Object> media = new LinkedHashMap<>();
            media.put("captureDate", item.captureDate);
            media.put("cameraMake", item.cameraMake);
            media.put("cameraModel", item.cameraModel);
            media.put("width", image.getWidth());
            media.put("height", image.getHeight());
            media.put("latitude", item.latitude);
            media.put("longitude", item.longitude);
            json.put("media", media);
        }
        List<Object> shares = new ArrayList<>();
        for (Share share : item.shares) shares.add(shareJson(share, host));
        json.put("shares", shares);
        return json;
    }

    private Map<String, Object> shareJson(Share share, String host) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("shareId", share.id);
        json.put("url", host + CONTEXT + "share/" + share.token);
        json.put("expirationDate", share.expirationDate);
        return json;
    }

    private void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json", mapper.writeValueAsBytes(body));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType == null ? "application/octet-stream" : contentType);
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
