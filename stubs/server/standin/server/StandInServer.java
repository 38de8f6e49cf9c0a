/*
 * Stand-in for the Inception server, which cannot be had here. Own code, written from the calls
 * DataManager makes and the files the app downloads. State lives in memory, seeded from
 * stubs/data/seed.json; files are served from stubs/data/files. Every /mobile/* call is a POST
 * with a JSON body and a JSON answer; an error answer is {"error": {"code": N, "message": "..."}}
 * with ApiErrorCodeEnum's numbers.
 *
 * Start it alone with: mvn -q test-compile exec:java -Dexec.args=8080
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

    // ApiErrorCodeEnum's numbers.
    static final int INVALID_CREDENTIALS = 10;
    static final int INVALID_TOKEN = 11;
    static final int INVALID_PARAMETERS = 12;

    private final File dataDir;
    private final int requestedPort;
    private HttpServer http;
    private JSONObject seed;

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Integer, String> devices = new HashMap<>();
    private int nextDeviceId = 1;
    private final Map<Long, JSONObject> documents = new LinkedHashMap<>();
    private final List<JSONObject> announcements = new ArrayList<>();

    private static final class User {
        String name;
        String password;
        String language;
        final Set<Long> favorites = new HashSet<>();
        final Set<Long> read = new HashSet<>();
        final Set<Long> readAnnouncements = new HashSet<>();
        final LinkedList<Long> lastViewed = new LinkedList<>();
    }

    /** A thrown error answer. */
    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public StandInServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.requestedPort = port;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("stubs/data"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Stand-in Inception server at " + server.getBaseUrl());
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        try {
            load();
        } catch (JSONException ex) {
            throw new IOException("Bad seed data", ex);
        }
        http.createContext("/mobile/", this::handleApi);
        http.createContext("/files/", this::handleFile);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void load() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8);
        seed = new JSONObject(text.replace("${server}", getBaseUrl()));
        JSONArray u = seed.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) {
            JSONObject o = u.getJSONObject(i);
            User user = new User();
            user.name = o.getString("username");
            user.password = o.getString("password");
            user.language = o.getString("language");
            addAll(user.favorites, o.optJSONArray("favorites"));
            addAll(user.read, o.optJSONArray("read"));
            addAll(user.readAnnouncements, o.optJSONArray("read_announcements"));
            users.put(user.name, user);
        }
        JSONArray d = seed.getJSONArray("documents");
        for (int i = 0; i < d.length(); i++) {
            documents.put(d.getJSONObject(i).getLong("id"), d.getJSONObject(i));
        }
        JSONArray a = seed.getJSONArray("announcements");
        for (int i = 0; i < a.length(); i++) {
            announcements.add(a.getJSONObject(i));
        }
    }

    private static void addAll(Set<Long> set, JSONArray values) throws JSONException {
        for (int i = 0; values != null && i < values.length(); i++) {
            set.add(values.getLong(i));
        }
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            try {
                JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                synchronized (this) {
                    answer = route(exchange.getRequestURI().getPath(), body);
                }
            } catch (ApiError error) {
                answer = new JSONObject().put("error", new JSONObject().put("code", error.code).put("message", error.getMessage()));
            } catch (JSONException ex) {
                answer = new JSONObject().put("error", new JSONObject().put("code", INVALID_PARAMETERS).put("message", ex.getMessage()));
            }
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Files need no token, but a token that is given must be valid. */
    private void handleFile(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String token = null;
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (part.startsWith("token=")) {
                token = part.substring("token=".length());
            }
        }
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(new File(dataDir, "files"), name);
        if (token != null && !tokens.containsKey(token)) {
            send(exchange, 403, "text/plain", "Invalid token".getBytes(StandardCharsets.UTF_8));
        } else if (name.contains("/") || name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = Files.probeContentType(file.toPath());
            send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- API ----

    private JSONObject route(String path, JSONObject body) throws ApiError, JSONException {
        if (path.equals("/mobile/login")) {
            return login(body.getJSONObject("login"));
        }
        String token = body.has("token") ? body.getJSONObject("token").optString("value") : "";
        User user = tokens.get(token);
        if (user == null) {
            throw new ApiError(INVALID_TOKEN, "Invalid token");
        }
        switch (path) {
            case "/mobile/logout":
                tokens.remove(token);
                devices.remove(body.getJSONObject("token").optInt("device"));
                return new JSONObject();
            case "/mobile/device/register":
                String deviceId = body.optString("device_id");
                if (deviceId.isEmpty()) {
                    throw new ApiError(INVALID_PARAMETERS, "No device id");
                }
                devices.put(nextDeviceId, deviceId);
                return new JSONObject().put("mobileuserdeviceid", nextDeviceId++);
            case "/mobile/device/unregister":
                if (devices.remove(body.getJSONObject("token").optInt("device")) == null) {
                    throw new ApiError(INVALID_PARAMETERS, "Unknown device");
                }
                return new JSONObject();
            case "/mobile/preferences":
                String language = body.optString("language");
                if (!contains(seed.getJSONArray("languages"), language)) {
                    throw new ApiError(INVALID_PARAMETERS, "Unknown language");
                }
                user.language = language;
                return new JSONObject();
            case "/mobile/announcements":
                return announcements(user);
            case "/mobile/announcement":
                return announcement(user, body.getLong("id"));
            case "/mobile/navigate":
                long parent = Long.parseLong(body.optString("parent_id", "0"));
                return list(user, children(parent));
            case "/mobile/lastviewed":
                return list(user, user.lastViewed);
            case "/mobile/mrp":
                return list(user, recentlyPublished());
            case "/mobile/favorites":
                return list(user, new ArrayList<>(user.favorites));
            case "/mobile/readreceipts":
                return list(user, mustRead(user));
            case "/mobile/search":
                return list(user, search(body.optString("search")));
            case "/mobile/offlineavailable":
                return list(user, offlineAvailable());
            case "/mobile/document":
                return document(user, documentId(body));
            case "/mobile/togglefavorite":
                long favorite = documentId(body);
                if (documents.get(favorite).optBoolean("issystemlink")) {
                    throw new ApiError(INVALID_PARAMETERS, "A system link cannot be a favorite");
                }
                if (Boolean.parseBoolean(body.optString("add"))) {
                    user.favorites.add(favorite);
                } else {
                    user.favorites.remove(favorite);
                }
                return new JSONObject().put("isfavorite", String.valueOf(user.favorites.contains(favorite)));
            case "/mobile/addreadreceipt":
                long read = documentId(body);
                if (!documents.get(read).optBoolean("readreceipt")) {
                    throw new ApiError(INVALID_PARAMETERS, "No read receipt asked for this document");
                }
                user.read.add(read);
                return new JSONObject().put("hasread", "true");
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject login) throws ApiError, JSONException {
        String username = login.optString("username");
        String password = login.optString("password");
        User user;
        String token;
        if (username.isEmpty() && password.isEmpty()) {
            // Auto-login with the token of an earlier login.
            token = login.has("token") ? login.getJSONObject("token").optString("value") : "";
            user = tokens.get(token);
            if (user == null) {
                throw new ApiError(INVALID_TOKEN, "Invalid token");
            }
        } else if (username.isEmpty() || password.isEmpty()) {
            throw new ApiError(INVALID_PARAMETERS, "Username and password are required");
        } else {
            user = users.get(username);
            if (user == null || !user.password.equals(password)) {
                throw new ApiError(INVALID_CREDENTIALS, "Invalid credentials");
            }
            token = UUID.randomUUID().toString();
            tokens.put(token, user);
        }
        int unread = 0;
        for (JSONObject a : announcements) {
            if (!user.readAnnouncements.contains(a.getLong("id"))) {
                unread++;
            }
        }
        JSONObject answer = new JSONObject()
                .put("preferences", new JSONObject().put("language", user.language))
                .put("languages", seed.getJSONArray("languages"))
                .put("offline_poll_interval", seed.getInt("offline_poll_interval"))
                .put("token", new JSONObject().put("value", token))
                .put("version", seed.getString("version"))
                .put("hasnews", seed.getBoolean("hasnews"))
                .put("hasreadreceipts", seed.getBoolean("hasreadreceipts"))
                .put("startpage", seed.getString("startpage"))
                .put("branding", seed.getJSONObject("branding"))
                .put("badgecount", unread);
        return new JSONObject().put("login", answer);
    }

    private JSONObject announcements(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : announcements) {
            list.put(new JSONObject()
                    .put("id", a.getLong("id"))
                    .put("title", a.getString("title"))
                    .put("description", a.getString("description"))
                    .put("unread", !user.readAnnouncements.contains(a.getLong("id")))
                    .put("tags", new JSONArray()
                            .put(new JSONObject().put("position", 0).put("name", a.getString("tag")))
                            .put(new JSONObject().put("position", 1).put("name", a.getString("date")))));
        }
        return new JSONObject().put("announcements", list);
    }

    private JSONObject announcement(User user, long id) throws ApiError, JSONException {
        for (JSONObject a : announcements) {
            if (a.getLong("id") == id) {
                boolean unread = user.readAnnouncements.add(id);
                return new JSONObject().put("title", a.getString("title"))
                        .put("description", a.getString("description")).put("unread", unread);
            }
        }
        throw new ApiError(INVALID_PARAMETERS, "Unknown announcement");
    }

    private long documentId(JSONObject body) throws ApiError {
        try {
            long id = Long.parseLong(body.optString("id"));
            if (documents.containsKey(id)) {
                return id;
            }
        } catch (NumberFormatException ex) {
            // answered below
        }
        throw new ApiError(INVALID_PARAMETERS, "Unknown document");
    }

    private JSONObject document(User user, long id) throws JSONException {
        JSONObject d = documents.get(id);
        user.lastViewed.remove(id);
        user.lastViewed.addFirst(id);
        JSONArray metadata = new JSONArray();
        JSONObject values = d.optJSONObject("metadata");
        if (values != null) {
            for (String name : sortedKeys(values)) {
                metadata.put(new JSONObject().put("name", name).put("value", values.getString(name)));
            }
        }
        JSONObject document = new JSONObject()
                .put("id", id)
                .put("version", d.getInt("version"))
                .put("title", d.getString("title"))
                .put("type", d.getString("type"))
                .put("keywords", d.optString("keywords"))
                .put("isfavorite", String.valueOf(user.favorites.contains(id)))
                .put("issystemlink", String.valueOf(d.optBoolean("issystemlink")))
                .put("hasreadreceipt", String.valueOf(d.optBoolean("readreceipt")))
                .put("hasread", String.valueOf(user.read.contains(id)))
                .put("metadata", metadata)
                .put("content", d.getJSONObject("content"));
        return new JSONObject().put("document", document);
    }

    private static List<String> sortedKeys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        return keys;
    }

    private List<Long> children(long parent) {
        List<Long> ids = new ArrayList<>();
        for (JSONObject d : documents.values()) {
            if (d.optLong("parent") == parent) {
                ids.add(d.optLong("id"));
            }
        }
        return ids;
    }

    /** Newest first, at most 25. */
    private List<Long> recentlyPublished() {
        List<JSONObject> sorted = new ArrayList<>(documents.values());
        sorted.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        List<Long> ids = new ArrayList<>();
        for (JSONObject d : sorted.subList(0, Math.min(25, sorted.size()))) {
            ids.add(d.optLong("id"));
        }
        return ids;
    }

    private List<Long> mustRead(User user) {
        List<Long> ids = new ArrayList<>();
        for (JSONObject d : documents.values()) {
            if (d.optBoolean("readreceipt") && !user.read.contains(d.optLong("id"))) {
                ids.add(d.optLong("id"));
            }
        }
        return ids;
    }

    /** Every word of the term must stand in the title or the keywords, case ignored. */
    private List<Long> search(String term) {
        List<Long> ids = new ArrayList<>();
        String[] words = term.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (term.trim().isEmpty()) {
            return ids;
        }
        for (JSONObject d : documents.values()) {
            String text = (d.optString("title") + " " + d.optString("keywords")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                ids.add(d.optLong("id"));
            }
        }
        return ids;
    }

    private List<Long> offlineAvailable() {
        List<Long> ids = new ArrayList<>();
        for (JSONObject d : documents.values()) {
            if (d.optBoolean("offline")) {
                ids.add(d.optLong("id"));
            }
        }
        return ids;
    }

    private JSONObject list(User user, List<Long> ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (long id : ids) {
            JSONObject d = documents.get(id);
            JSONObject item = new JSONObject()
                    .put("id", id)
                    .put("version", d.getInt("version"))
                    .put("title", d.getString("title"))
                    .put("children_count", children(id).size())
                    .put("type", d.getString("type"))
                    .put("date", d.optString("date"))
                    .put("url", d.getJSONObject("content").optString("url"))
                    .put("tags", new JSONArray()
                            .put(new JSONObject().put("position", 0).put("name", d.optString("tag")))
                            .put(new JSONObject().put("position", 1).put("name", d.optString("date"))));
            list.put(item);
        }
        return new JSONObject().put("documents", list);
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
