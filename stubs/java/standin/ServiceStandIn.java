// The service stand-in: a small local HTTP server that stands in for the app's remote media,
// suggestion, update/config and ad services, which can't be reached here. It answers from
// stubs/service-data.json and is reached through the JVM's http proxy properties
// (http.proxyHost / http.proxyPort), so requests arrive with absolute URIs; it answers by path.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ServiceStandIn {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static HttpServer server;
    private static volatile JsonObject data;

    private ServiceStandIn() {
    }

    /** Starts the server once, points the JVM's http proxy at it and returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                String text = Files.readString(Path.of("stubs", "service-data.json"), StandardCharsets.UTF_8);
                data = JsonParser.parseString(text).getAsJsonObject();
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.createContext("/", ServiceStandIn::handle);
                s.setExecutor(Executors.newCachedThreadPool(task -> {
                    Thread thread = new Thread(task, "service-stand-in");
                    thread.setDaemon(true);
                    return thread;
                }));
                s.start();
                server = s;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** The live data the answers are computed from (null before start()). */
    public static JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.sleep(Long.MAX_VALUE);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> q = query(uri);
            String authority = uri.isAbsolute() ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + authority;
            String path = uri.getPath();
            switch (path) {
                case "/media/search" -> search(ex, q, base);
                case "/media/download" -> download(ex, q, base);
                case "/media/recommend" -> recommend(ex, q, base);
                case "/complete" -> complete(ex, q);
                case "/sdk/v1/update" -> update(ex, q);
                case "/sdk/v1/ck_app" -> checkApp(ex, q);
                case "/SmartAdsV1/api/avaiable_cpi" -> ok(ex, wrap("listCampaigns", data.get("campaigns")));
                default -> {
                    if (path.startsWith("/files/")) {
                        file(ex, path.substring("/files/".length()));
                    } else {
                        error(ex, 404, "Not found: " + path);
                    }
                }
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private static void search(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        if (find("apps", "api_token", q.get("api_token")) == null) {
            error(ex, 403, "Invalid api_token");
            return;
        }
        String album = q.getOrDefault("album", "");
        String query = decode(q.getOrDefault("query", "")); // the app encodes the query twice
        int page = Math.max(0, Integer.parseInt(q.getOrDefault("page", "0")));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement song : data.getAsJsonArray("songs")) {
            boolean match = album.isEmpty() ? !query.isEmpty() && matches(song, query) : album.equals(str(song, "album"));
            if (match) {
                found.add(song.getAsJsonObject());
            }
        }
        int size = data.get("page_size").getAsInt();
        int from = Math.min(page * size, found.size());
        int to = Math.min(from + size, found.size());
        JsonArray songs = new JsonArray();
        for (JsonObject song : found.subList(from, to)) {
            songs.add(songJson(song, base));
        }
        // Like the real service, a page with songs always links the next one, which may be empty.
        String next = "";
        if (to > from) {
            next = base + "/media/search?" + (album.isEmpty() ? "query=" + enc(enc(query)) : "album=" + enc(album))
                    + "&page=" + (page + 1);
        }
        JsonObject answer = wrap("songs", songs);
        answer.addProperty("nextPage", next);
        ok(ex, answer);
    }

    private static JsonObject songJson(JsonObject song, String base) {
        String id = str(song, "songId");
        JsonObject o = new JsonObject();
        o.addProperty("songId", id);
        o.addProperty("title", str(song, "title"));
        o.addProperty("artist", str(song, "artist"));
        o.addProperty("duration", song.get("duration").getAsInt());
        o.addProperty("totalPlay", song.get("totalPlay").getAsLong());
        JsonObject links = new JsonObject();
        for (JsonElement quality : song.getAsJsonArray("qualities")) {
            String qa = quality.getAsString();
            links.addProperty(qa, base + "/media/download?id=" + enc(id) + "&quality=" + enc(qa));
        }
        o.add("linkDownload", links);
        return o;
    }

    private static void download(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        JsonObject song = find("songs", "songId", q.get("id"));
        String quality = q.get("quality");
        if (!hasQuality(song, quality)) {
            error(ex, 404, "Unknown song or quality");
            return;
        }
        String ext = extension(quality);
        String file = str(song, "songId") + "_" + quality + "." + ext;
        ex.getResponseHeaders().set("Location",
                base + "/files/" + file + "?filename=" + enc(str(song, "title") + "." + ext));
        ex.sendResponseHeaders(302, -1);
    }

    private static void file(HttpExchange ex, String name) throws IOException {
        int underscore = name.indexOf('_');
        int dot = name.lastIndexOf('.');
        JsonObject song = underscore < 0 || dot < underscore ? null : find("songs", "songId", name.substring(0, underscore));
        String quality = song == null ? null : name.substring(underscore + 1, dot);
        if (!hasQuality(song, quality) || !name.substring(dot + 1).equals(extension(quality))) {
            error(ex, 404, "Unknown file: " + name);
            return;
        }
        String line = str(song, "title") + " - " + str(song, "artist") + " (" + quality + ")\n";
        String type = "lossless".equals(quality) ? "audio/flac" : "audio/mpeg";
        // The body is the song's title, artist and quality line repeated 64 times as text, not
        // audio, though it is sent as audio/flac or audio/mpeg like a real track.
        send(ex, 200, type, line.repeat(64).getBytes(StandardCharsets.UTF_8));
    }

    private static void recommend(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        JsonArray albums = new JsonArray();
        if ("album".equals(q.get("type"))) {
            for (JsonElement album : data.getAsJsonArray("albums")) {
                JsonObject o = new JsonObject();
                for (String key : List.of("albumId", "albumTitle", "albumDescription", "albumCover")) {
                    o.addProperty(key, str(album, key));
                }
                o.addProperty("albumService", base + "/media/search?album=" + enc(str(album, "albumId")));
                albums.add(o);
            }
        }
        ok(ex, wrap("recommendAlbums", albums));
    }

    private static void complete(HttpExchange ex, Map<String, String> q) throws IOException {
        String query = q.getOrDefault("query", "");
        int num = Integer.parseInt(q.getOrDefault("num", "10"));
        JsonArray names = new JsonArray();
        for (JsonElement song : data.getAsJsonArray("songs")) {
            if (names.size() < num && !query.isEmpty() && matches(song, query)) {
                JsonObject o = new JsonObject();
                o.addProperty("name", str(song, "title"));
                o.addProperty("artist", str(song, "artist"));
                names.add(o);
            }
        }
        JsonArray list = new JsonArray();
        list.add(wrap("song", names));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(wrap("data", list)).getBytes(StandardCharsets.UTF_8));
    }

    private static void update(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject app = find("apps", "app_id", q.get("app_id"));
        if (app == null) {
            error(ex, 404, "Unknown app");
            return;
        }
        JsonObject answer = new JsonObject();
        int version = Integer.parseInt(q.getOrDefault("version_code", "0"));
        boolean hasUpdate = version < app.get("latest_version_code").getAsInt();
        answer.addProperty("has_update", hasUpdate);
        if (hasUpdate) {
            answer.add("force_update", app.get("force_update"));
            answer.add("update_link", app.get("update_link"));
            for (Map.Entry<String, JsonElement> text : app.getAsJsonObject("update_texts").entrySet()) {
                answer.add(text.getKey(), text.getValue());
            }
        }
        ok(ex, answer);
    }

    private static void checkApp(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject app = find("apps", "app_id", q.get("app_id"));
        if (app == null) {
            error(ex, 404, "Unknown app");
            return;
        }
        JsonObject answer = wrap("allow_ui", app.get("allow_ui"));
        answer.add("is_vn", app.get("is_vn"));
        ok(ex, answer);
    }

    private static boolean matches(JsonElement song, String query) {
        String needle = query.toLowerCase(Locale.ROOT);
        return str(song, "title").toLowerCase(Locale.ROOT).contains(needle)
                || str(song, "artist").toLowerCase(Locale.ROOT).contains(needle);
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (value != null && value.equals(str(item, key))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasQuality(JsonObject song, String quality) {
        return song != null && quality != null && song.getAsJsonArray("qualities").contains(new JsonPrimitive(quality));
    }

    private static String extension(String quality) {
        return "lossless".equals(quality) ? "flac" : "mp3";
    }

    private static String str(JsonElement o, String key) {
        JsonElement value = o.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> params = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                params.putIfAbsent(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void ok(HttpExchange ex, JsonElement payload) throws IOException {
        envelope(ex, 200, 0, "OK", payload);
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        envelope(ex, status, status, message, JsonNull.INSTANCE);
    }

    private static void envelope(HttpExchange ex, int status, int code, String message, JsonElement payload)
            throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", payload);
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
