package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * STAND-IN support shared by the net-disk stand-ins (Google Drive, Microsoft Graph): an HTTP server
 * on 127.0.0.1 that keeps real files in a local folder, hands out item ids for the paths in it, keeps
 * the items shared with the user as real files in a folder of their own (FOLDER-shared beside it), and
 * plays the provider's sign-in service (a code on the authorize redirect, access and refresh tokens
 * from the token endpoint, expiry). It stands for no product itself.
 */
public abstract class StandInServer {
    private final HttpServer http;
    protected final Path root;
    /** The folder of the items shared with the user; their paths begin with SHARED. */
    public final Path shared;
    protected static final String SHARED = "shared:";
    private final Map<String, String> ids = new HashMap<>();
    private final Map<String, List<String>> paths = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Boolean> refreshTokens = new HashMap<>();
    private final Map<String, Boolean> codes = new HashMap<>();
    /** Lifetime of an access token in seconds. */
    public long expiresIn = 3600;

    protected StandInServer(int port, Path root) throws Exception {
        this.root = root;
        shared = Files.createDirectories(root.resolveSibling(root.getFileName() + "-shared"));
        idOf("/");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, null);
            }
        });
        http.start();
    }

    protected abstract void handle(HttpExchange ex) throws Exception;

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Makes every issued access token invalid (calls get 401 until the token is refreshed). */
    public synchronized void expireTokens() {
        accessTokens.replaceAll((k, v) -> 0L);
    }

    // ---- sign-in ----

    /** The authorize page: the user is taken to be signed in and sent to redirect_uri with a code. */
    protected synchronized void authorize(HttpExchange ex, Map<String, String> q) throws Exception {
        String code = UUID.randomUUID().toString();
        codes.put(code, Boolean.TRUE);
        String r = q.get("redirect_uri");
        ex.getResponseHeaders().set("Location", r + (r.contains("?") ? "&" : "?") + "code=" + code);
        send(ex, 302, null);
    }

    /** The token endpoint: grant_type authorization_code or refresh_token. */
    protected synchronized void token(HttpExchange ex, Map<String, String> q) throws Exception {
        String grant = q.get("grant_type");
        String refresh = null;
        if ("authorization_code".equals(grant) && codes.remove(String.valueOf(q.get("code"))) != null) {
            refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, Boolean.TRUE);
        } else if ("refresh_token".equals(grant) && refreshTokens.containsKey(String.valueOf(q.get("refresh_token")))) {
            refresh = q.get("refresh_token");
        }
        if (refresh == null) {
            json(ex, 400, new JSONObject().put("error", "invalid_grant"));
            return;
        }
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + expiresIn * 1000);
        json(ex, 200, new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("expires_in", expiresIn).put("token_type", "Bearer"));
    }

    /** Whether the request carries a live "Authorization: Bearer" token. */
    protected synchronized boolean authorized(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Long until = h == null || !h.startsWith("Bearer ") ? null : accessTokens.get(h.substring(7));
        return until != null && until > System.currentTimeMillis();
    }

    // ---- items ----

    /** The id of the item at rel ("/" is the root folder). */
    protected synchronized String idOf(String rel) {
        String id = ids.get(rel);
        if (id == null) {
            id = rel.equals("/") ? "root" : UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            link(id, rel);
        }
        return id;
    }

    /** rel becomes a (further) path of the item id. */
    protected synchronized void link(String id, String rel) {
        ids.put(rel, id);
        paths.computeIfAbsent(id, k -> new ArrayList<>()).add(rel);
    }

    /** The paths of item id that still exist, first the oldest; empty for an unknown id. */
    protected synchronized List<String> pathsOf(String id) {
        List<String> l = paths.getOrDefault(id, new ArrayList<>());
        l.removeIf(r -> !Files.exists(file(r)));
        return new ArrayList<>(l);
    }

    /** The item and everything below it moved from one path to another. */
    protected synchronized void moved(String from, String to) {
        for (String rel : new ArrayList<>(ids.keySet())) {
            if (rel.equals(from) || rel.startsWith(from + "/")) {
                String id = ids.remove(rel);
                String now = to + rel.substring(from.length());
                ids.put(now, id);
                List<String> l = paths.get(id);
                l.set(l.indexOf(rel), now);
            }
        }
    }

    protected synchronized void forget(String rel) {
        String id = ids.remove(rel);
        if (id != null) paths.get(id).remove(rel);
    }

    protected Path file(String rel) {
        if (rel.startsWith(SHARED)) return shared.resolve(rel.substring(SHARED.length()).replaceAll("^/+", "")).normalize();
        return root.resolve(rel.replaceAll("^/+", "")).normalize();
    }

    protected static String join(String dir, String name) {
        return (dir.endsWith("/") ? dir : dir + "/") + name;
    }

    protected static String parentOf(String rel) {
        int i = rel.lastIndexOf('/');
        return i <= 0 ? "/" : rel.substring(0, i);
    }

    protected static String nameOf(String rel) {
        return rel.substring(rel.lastIndexOf('/') + 1);
    }

    /** The entries of a folder, sorted by name. */
    protected List<String> children(String dir) throws Exception {
        List<String> l = new ArrayList<>();
        try (Stream<Path> s = Files.list(file(dir))) {
            s.sorted().forEach(p -> l.add(join(dir, p.getFileName().toString())));
        }
        return l;
    }

    protected static void deleteTree(Path f) throws Exception {
        try (Stream<Path> s = Files.walk(f)) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    protected static void copyTree(Path src, Path dst) throws Exception {
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.toArray(Path[]::new)) {
                Files.copy(p, dst.resolve(src.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    protected static String isoTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    // ---- HTTP ----

    public static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The scheme and host the client used, for links handed back to it. */
    protected static String self(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    /** The file's bytes, from the "Range: bytes=N-" offset when one is asked for. */
    protected static void sendFile(HttpExchange ex, Path f) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        long len = Math.max(0, Files.size(f) - from);
        ex.sendResponseHeaders(range == null ? 200 : 206, len == 0 ? -1 : len);
        if (len > 0) {
            try (RandomAccessFile raf = new RandomAccessFile(f.toFile(), "r"); OutputStream o = ex.getResponseBody()) {
                raf.seek(from);
                byte[] buf = new byte[65536];
                int n;
                while ((n = raf.read(buf)) > 0) o.write(buf, 0, n);
            }
        }
        ex.close();
    }

    public static void json(HttpExchange ex, int code, JSONObject o) throws IOException {
        json(ex, code, o.toString());
    }

    public static void json(HttpExchange ex, int code, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, code, json.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
        ex.close();
    }
}
