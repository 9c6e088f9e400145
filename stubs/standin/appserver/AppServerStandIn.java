package standin.appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN for the app's own update/product server (AppPaths.serverUrl, path /check2): the calls
 * that OnlineProductManager and CloudApi make. Each POST names its operation in "action":
 * "download" (fileKey "products2") answers a zip of the products folder it was given
 * (products.json and the icons it names); "tag", "update" (a=u edit, a=d delete), "like",
 * "getscore" and "setscore" keep tagged items, likes and the score in memory.
 * The product-list request is the typed PropertyMap text (NativeUtils.e sends it as plain UTF-8);
 * the others are form-encoded. Replies: "OK" / "OK:value", or an error number.
 * Point the app at it with the setting "httpBase.update.example" (and "httpBase.cloud.example" for
 * the other flavour) = "http://127.0.0.1:PORT".
 * Run: java -cp ... standin.appserver.AppServerStandIn PORT PRODUCTS_FOLDER
 */
public class AppServerStandIn {
    /** One tagged page: the url, title, good and bad tags, score and its likes. */
    public static class Item {
        public int id;
        public String url, title, tags, badTags;
        public int score;
        public Map<String, Integer> likes = new HashMap<>();
    }

    private final HttpServer http;
    private final Path productsDir;
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private int nextId = 1;
    private String score;
    private int scoreRevision;

    public AppServerStandIn(int port, Path productsDir) throws IOException {
        this.productsDir = productsDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        AppServerStandIn s = new AppServerStandIn(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("app server stand-in on " + s.base());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Item item(int id) {
        return items.get(id);
    }

    public synchronized String score() {
        return score;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().endsWith("/check2")) {
                StandInServer.send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = params(readAll(ex.getRequestBody()));
            String action = p.getOrDefault("action", "");
            if (action.equals("download")) {
                byte[] zip = "products2".equals(p.get("fileKey")) ? zipProducts() : null;
                if (zip == null) {
                    StandInServer.send(ex, 404, "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    ex.getResponseHeaders().set("Content-Type", "application/zip");
                    StandInServer.send(ex, 200, zip);
                }
                return;
            }
            String reply;
            synchronized (this) {
                reply = answer(action, p);
            }
            StandInServer.send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            StandInServer.send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String action, Map<String, String> p) {
        switch (action) {
            case "tag": {
                if (p.get("u") == null) {
                    return "2";
                }
                Item it = new Item();
                it.id = nextId++;
                it.url = p.get("u");
                it.title = p.get("ti");
                it.tags = p.get("t");
                it.badTags = p.get("t2");
                it.score = Integer.parseInt(p.getOrDefault("l", "0"));
                items.put(it.id, it);
                return "OK:" + it.id;
            }
            case "update": {
                Item it = items.get(Integer.parseInt(p.getOrDefault("id", "0")));
                if (it == null) {
                    return "1";
                }
                if ("d".equals(p.get("a"))) {
                    items.remove(it.id);
                    return "OK";
                }
                if (!"u".equals(p.get("a"))) {
                    return "2";
                }
                // "s" is the score the client last saw: a stale edit is refused.
                if (p.get("s") != null && Integer.parseInt(p.get("s")) != it.score) {
                    return "3";
                }
                it.title = p.getOrDefault("t", it.title);
                it.score = Integer.parseInt(p.getOrDefault("l", String.valueOf(it.score)));
                return "OK";
            }
            case "like": {
                Item it = items.get(Integer.parseInt(p.getOrDefault("l", "0")));
                if (it == null) {
                    return "1";
                }
                int k = "1".equals(p.get("k")) ? 1 : -1;
                it.likes.merge(p.getOrDefault("u", ""), k, Integer::sum);
                return "OK";
            }
            case "getscore":
                return "OK:" + (score == null ? "" : score);
            case "setscore": {
                String b = p.get("score");
                if (b == null) {
                    return "2";
                }
                score = new String(Base64.getDecoder().decode(b), StandardCharsets.UTF_8);
                return "OK:" + (++scoreRevision);
            }
            default:
                return "2";
        }
    }

    /** A zip of products.json and the files it names, or null when the folder has no list. */
    private byte[] zipProducts() throws Exception {
        Path list = productsDir.resolve("products.json");
        if (!Files.isRegularFile(list)) {
            return null;
        }
        JSONArray products = new JSONObject(Files.readString(list)).getJSONArray("products");
        List<String> names = new ArrayList<>();
        names.add("products.json");
        for (int i = 0; i < products.length(); i++) {
            String icon = products.getJSONObject(i).optString("icon", null);
            if (icon != null && Files.isRegularFile(productsDir.resolve(icon))) {
                names.add(icon);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String n : names) {
                zip.putNextEntry(new ZipEntry(n));
                zip.write(Files.readAllBytes(productsDir.resolve(n)));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Form fields, or the typed PropertyMap text ({"key":["s","value"],...}) as plain strings. */
    private static Map<String, String> params(String body) throws Exception {
        Map<String, String> m = new HashMap<>();
        String b = body.trim();
        if (b.startsWith("{")) {
            JSONObject o = new JSONObject(b);
            for (Iterator<String> ks = o.keys(); ks.hasNext(); ) {
                String k = ks.next();
                Object v = o.get(k);
                m.put(k, v instanceof JSONArray ? String.valueOf(((JSONArray) v).get(1)) : String.valueOf(v));
            }
            return m;
        }
        for (String pair : b.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
