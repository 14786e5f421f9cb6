/*
 * Stand-in for the account server, which can't be had here: a small working server on this
 * machine, on the port of the app's config.json, under /api/v1/accounts/id/{accountId}. It keeps
 * installs, users, notification tokens, read deals and alerts and uploaded images in memory, and
 * serves assets, deals, alerts and forms from its content folder (stubs/accountserver/content).
 *
 * Start: mvn -q compile exec:java [-Dexec.args="CONFIG_JSON CONTENT_DIR"]
 */
package accountserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {

    private static final Pattern ASSET = Pattern.compile(
            "/assets/environments/name/[^/]+/platforms/name/iphone/locales/name/en/assets/slug/([^/]+)");
    private static final Pattern INSTALL_TOKEN = Pattern.compile("/installs/id/([^/]+)/notificationToken");
    private static final Pattern USER = Pattern.compile("/users/id/([^/]+)");
    private static final Pattern FORM = Pattern.compile("/forms/id/([^/]+)");
    /** kind (deals or alerts), install id, user id, then list, notifications or {kind}/id/{id} */
    private static final Pattern MESSAGES = Pattern.compile(
            "/(deals|alerts)/installs/id/([^/]+)/users/id/([^/]+)/(list|notifications|(?:deals|alerts)/id/([^/]+))");

    private final Gson gson = new Gson();
    private final File content;
    private final String accountPath;
    private final HttpServer server;

    private final Map<String, String> installsBySlug = new HashMap<String, String>();
    private final Map<String, String> tokensByInstall = new HashMap<String, String>();
    private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    private final Map<String, String> usersBySlug = new HashMap<String, String>();
    /** user id to the ids of the deals and alerts that user has read */
    private final Map<String, Set<String>> readByUser = new HashMap<String, Set<String>>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    public AccountServer(File configFile, File content) throws IOException {
        this.content = content;
        JsonObject config = JsonParser.parseString(read(configFile)).getAsJsonObject();
        URI baseUrl = URI.create(config.get("baseUrl").getAsString());
        accountPath = "/api/v1/accounts/id/" + config.get("accountId").getAsString();
        server = HttpServer.create(new InetSocketAddress(baseUrl.getHost(), baseUrl.getPort()), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(accountPath, exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                System.err.println("Account server: " + e);
                send(exchange, 500, null, null);
            } finally {
                exchange.close();
            }
        });
    }

    public static void main(String[] args) throws IOException {
        File config = new File(args.length > 0 ? args[0] : "src/main/assets/config.json");
        File content = new File(args.length > 1 ? args[1] : "stubs/accountserver/content");
        AccountServer server = new AccountServer(config, content);
        server.start();
        System.out.println("Account server listening at " + server.server.getAddress() + server.accountPath);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String tokenOf(String installId) {
        synchronized (this) {
            return tokensByInstall.get(installId);
        }
    }

    public byte[] imageOf(String imageId) {
        synchronized (this) {
            return images.get(imageId);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().substring(accountPath.length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher m;
        synchronized (this) {
            if (method.equals("GET") && (m = ASSET.matcher(path)).matches()) {
                serveFile(exchange, "assets", URLDecoder.decode(m.group(1), "UTF-8"));
            } else if (method.equals("POST") && path.equals("/installs")) {
                String slug = jsonString(body, "slug");
                if (!installsBySlug.containsKey(slug)) {
                    installsBySlug.put(slug, newId());
                }
                sendJson(exchange, installsBySlug.get(slug));
            } else if (method.equals("POST") && path.equals("/users")
                    && installsBySlug.containsValue(jsonString(body, "installId"))) {
                postUser(exchange, jsonString(body, "installId"), jsonString(body, "slug"));
            } else if (method.equals("GET") && (m = USER.matcher(path)).matches() && users.containsKey(m.group(1))) {
                sendJson(exchange, users.get(m.group(1)));
            } else if (method.equals("PUT") && (m = INSTALL_TOKEN.matcher(path)).matches()
                    && installsBySlug.containsValue(m.group(1))) {
                tokensByInstall.put(m.group(1), gson.fromJson(new String(body, StandardCharsets.UTF_8), String.class));
                send(exchange, 204, null, null);
            } else if (method.equals("GET") && (m = FORM.matcher(path)).matches()) {
                serveFile(exchange, "forms", m.group(1) + ".json");
            } else if (method.equals("POST") && path.equals("/images")) {
                String id = newId();
                images.put(id, body);
                sendJson(exchange, id);
            } else if (method.equals("GET") && (m = MESSAGES.matcher(path)).matches() && users.containsKey(m.group(3))
                    && users.get(m.group(3)).get("installId").getAsString().equals(m.group(2))) {
                serveMessages(exchange, m.group(1), m.group(3), m.group(4), m.group(5));
            } else {
                send(exchange, 404, null, null);
            }
        }
    }

    /**
     * One user per slug; a null slug always makes a new user.
     */
    private void postUser(HttpExchange exchange, String installId, String slug) throws IOException {
        String userId = slug == null ? null : usersBySlug.get(slug);
        if (userId == null) {
            userId = newId();
            JsonObject user = new JsonObject();
            user.addProperty("id", userId);
            user.addProperty("installId", installId);
            user.addProperty("slug", slug);
            users.put(userId, user);
            readByUser.put(userId, new HashSet<String>());
            if (slug != null) {
                usersBySlug.put(slug, userId);
            }
        }
        sendJson(exchange, userId);
    }

    /**
     * A file of a content folder (assets, forms) with its ETag; 304 when the client has it.
     */
    private void serveFile(HttpExchange exchange, String folder, String name) throws IOException {
        File file = new File(new File(content, folder), name);
        if (!file.isFile() || !file.getParentFile().equals(new File(content, folder))) {
            send(exchange, 404, null, null);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String etag = "\"" + sha1(data) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            send(exchange, 304, null, null);
        } else {
            send(exchange, 200, Files.probeContentType(file.toPath()), data);
        }
    }

    /**
     * Deals and alerts are read per user: a user's list marks what that user has not read, its
     * notifications are one per unread item, and fetching one item marks it read for that user.
     * Items flagged "read" in the content start read for everyone.
     */
    private void serveMessages(HttpExchange exchange, String kind, String userId, String what, String itemId)
            throws IOException {
        JsonArray items = JsonParser.parseString(read(new File(content, kind + ".json"))).getAsJsonArray();
        Set<String> read = readByUser.get(userId);
        String idField = kind.equals("deals") ? "id" : "alertId";
        JsonArray result = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String id = item.get(idField).getAsString();
            boolean isRead = read.contains(id) || (item.has("read") && item.get("read").getAsBoolean());
            if (itemId != null && itemId.equals(id)) {
                read.add(id);
                sendJson(exchange, item);
                return;
            } else if (what.equals("notifications") && !isRead) {
                result.add(new JsonObject());
            } else if (what.equals("list")) {
                JsonObject header = new JsonObject();
                header.addProperty(idField, id);
                header.add("title", item.get("title"));
                if (kind.equals("deals")) {
                    header.addProperty("unread", !isRead);
                } else {
                    header.addProperty("read", isRead);
                }
                result.add(header);
            }
        }
        if (itemId != null) {
            send(exchange, 404, null, null);
        } else {
            sendJson(exchange, result);
        }
    }

    private String jsonString(byte[] body, String field) {
        JsonObject object = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    private void sendJson(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
