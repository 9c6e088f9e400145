package standin.baidu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * STAND-IN for Baidu pan (Baidu Netdisk open platform): the sign-in service (openapi.baidu.com
 * /oauth/2.0/authorize and /token) and the file API that BaiduFile/BaiduInfo call (xpan/nas uinfo;
 * xpan/file list, create, precreate, filemanager rename/move/copy/delete; xpan/multimedia
 * filemetas with dlink; pcs/superfile2 upload; the dlink download). It keeps real files in a local
 * folder and serves them on 127.0.0.1. Point the app at it with the setting "baiduApiBase" =
 * "http://127.0.0.1:PORT" (HttpHelper then sends every Baidu request there).
 * Run: java -cp ... standin.baidu.BaiduPanStandIn PORT FOLDER
 */
public class BaiduPanStandIn {
    private final HttpServer http;
    private final Path root;
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<Long, String> paths = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Map<Integer, byte[]>> uploads = new HashMap<>();
    private long nextId = 1000;
    /** Lifetime of an access token in seconds. */
    public long expiresIn = 2592000;

    public BaiduPanStandIn(int port, Path root) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        new BaiduPanStandIn(Integer.parseInt(args[0]), new File(args[1]).toPath());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Makes every issued access token invalid (the next call gets errno -6 / 401 until refreshed). */
    public synchronized void expireTokens() {
        accessTokens.replaceAll((k, v) -> 0L);
    }

    private synchronized long idOf(String rel) {
        Long id = ids.get(rel);
        if (id == null) {
            id = nextId++;
            ids.put(rel, id);
            paths.put(id, rel);
        }
        return id;
    }

    private synchronized void moved(String from, String to) {
        Long id = ids.remove(from);
        if (id != null) {
            ids.put(to, id);
            paths.put(id, to);
        }
    }

    private Path file(String rel) {
        return root.resolve(rel.replaceAll("^/+", "")).normalize();
    }

    private JSONObject entry(String rel) throws Exception {
        Path f = file(rel);
        JSONObject o = new JSONObject();
        o.put("fs_id", idOf(rel));
        o.put("path", rel);
        o.put("server_filename", f.getFileName() == null ? "" : f.getFileName().toString());
        o.put("isdir", Files.isDirectory(f) ? 1 : 0);
        o.put("size", Files.isDirectory(f) ? 0 : Files.size(f));
        long t = Files.getLastModifiedTime(f).toMillis() / 1000;
        o.put("server_mtime", t);
        o.put("server_ctime", t);
        o.put("mtime", t);
        o.put("ctime", t);
        return o;
    }

    private synchronized boolean authorized(String token) {
        Long until = token == null ? null : accessTokens.get(token);
        return until != null && until > System.currentTimeMillis();
    }

    private synchronized JSONObject issueTokens(String refresh) throws Exception {
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + expiresIn * 1000);
        if (refresh == null) {
            refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, access);
        }
        JSONObject o = new JSONObject();
        o.put("access_token", access);
        o.put("refresh_token", refresh);
        o.put("expires_in", expiresIn);
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = StandInServer.query(ex.getRequestURI().getRawQuery());
            byte[] body = in.readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(StandInServer.query(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.endsWith("/oauth/2.0/authorize")) {
                // the sign-in page: the user is taken to be signed in and handed a code
                String code = UUID.randomUUID().toString();
                synchronized (this) {
                    refreshTokens.put("code:" + code, "");
                }
                ex.getResponseHeaders().set("Location", q.get("redirect_uri") + "?code=" + code);
                StandInServer.send(ex, 302, null);
                return;
            }
            if (path.endsWith("/oauth/2.0/token")) {
                String grant = q.get("grant_type");
                synchronized (this) {
                    if ("authorization_code".equals(grant) && refreshTokens.remove("code:" + q.get("code")) != null) {
                        StandInServer.json(ex, 200, issueTokens(null));
                    } else if ("refresh_token".equals(grant) && refreshTokens.containsKey(q.get("refresh_token"))) {
                        StandInServer.json(ex, 200, issueTokens(q.get("refresh_token")));
                    } else {
                        StandInServer.json(ex, 400, new JSONObject().put("error", "invalid_grant"));
                    }
                }
                return;
            }
            if (path.startsWith("/file/")) {
                download(ex, q);
                return;
            }
            if (!authorized(q.get("access_token"))) {
                StandInServer.json(ex, 401, new JSONObject().put("errno", -6).put("error_code", 111));
                return;
            }
            String method = q.get("method");
            if (path.endsWith("/xpan/nas") && "uinfo".equals(method)) {
                StandInServer.json(ex, 200, new JSONObject().put("errno", 0).put("baidu_name", "standin").put("vip_type", 0));
            } else if (path.endsWith("/xpan/file") && "list".equals(method)) {
                list(ex, q);
            } else if (path.endsWith("/xpan/file") && "precreate".equals(method)) {
                String id = UUID.randomUUID().toString();
                synchronized (this) {
                    uploads.put(id, new HashMap<>());
                }
                StandInServer.json(ex, 200, new JSONObject().put("errno", 0).put("uploadid", id).put("return_type", 1).put("block_list", new JSONArray()));
            } else if (path.endsWith("/xpan/file") && "create".equals(method)) {
                create(ex, q);
            } else if (path.endsWith("/xpan/file") && "filemanager".equals(method)) {
                fileManager(ex, q);
            } else if (path.endsWith("/xpan/multimedia") && "filemetas".equals(method)) {
                JSONArray fsids = new JSONArray(q.get("fsids"));
                JSONArray list = new JSONArray();
                for (int i = 0; i < fsids.length(); i++) {
                    String rel;
                    synchronized (this) {
                        rel = paths.get(fsids.getLong(i));
                    }
                    if (rel == null || !Files.exists(file(rel))) continue;
                    JSONObject o = entry(rel);
                    if ("1".equals(q.get("dlink"))) o.put("dlink", "https://d.pcs.baidu.com/file/" + fsids.getLong(i) + "?fid=" + fsids.getLong(i));
                    list.put(o);
                }
                StandInServer.json(ex, 200, new JSONObject().put("errno", 0).put("list", list));
            } else if (path.endsWith("/pcs/superfile2") && "upload".equals(method)) {
                byte[] part = multipartFile(body, ct);
                synchronized (this) {
                    Map<Integer, byte[]> parts = uploads.get(q.get("uploadid"));
                    if (parts == null) {
                        StandInServer.json(ex, 404, new JSONObject().put("errno", 31299));
                        return;
                    }
                    parts.put(Integer.parseInt(q.get("partseq")), part);
                }
                StandInServer.json(ex, 200, new JSONObject().put("md5", md5(part)));
            } else {
                StandInServer.json(ex, 404, new JSONObject().put("errno", 31066));
            }
        } catch (Exception e) {
            e.printStackTrace();
            StandInServer.send(ex, 500, null);
        }
    }

    private void list(HttpExchange ex, Map<String, String> q) throws Exception {
        String dir = q.getOrDefault("dir", "/");
        Path d = file(dir);
        if (!Files.isDirectory(d)) {
            StandInServer.json(ex, 200, new JSONObject().put("errno", -9));
            return;
        }
        List<Path> children;
        try (Stream<Path> s = Files.list(d)) {
            children = new ArrayList<>(Arrays.asList(s.sorted().toArray(Path[]::new)));
        }
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "1000"));
        JSONArray list = new JSONArray();
        for (int i = start; i < children.size() && i < start + limit; i++) {
            list.put(entry((dir.endsWith("/") ? dir : dir + "/") + children.get(i).getFileName()));
        }
        StandInServer.json(ex, 200, new JSONObject().put("errno", 0).put("list", list));
    }

    private void create(HttpExchange ex, Map<String, String> q) throws Exception {
        String rel = q.get("path");
        Path f = file(rel);
        if (f.getParent() != null) Files.createDirectories(f.getParent());
        if ("1".equals(q.get("isdir"))) {
            if (Files.exists(f)) {
                StandInServer.json(ex, 200, new JSONObject().put("errno", -8));
                return;
            }
            Files.createDirectory(f);
        } else {
            Map<Integer, byte[]> parts;
            synchronized (this) {
                parts = uploads.remove(q.get("uploadid"));
            }
            if (parts == null) {
                StandInServer.json(ex, 200, new JSONObject().put("errno", 31299));
                return;
            }
            JSONArray blocks = new JSONArray(q.getOrDefault("block_list", "[]"));
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (int i = 0; i < parts.size(); i++) {
                byte[] p = parts.get(i);
                if (p == null || (i < blocks.length() && !blocks.getString(i).equals(md5(p)))) {
                    StandInServer.json(ex, 200, new JSONObject().put("errno", 31363));
                    return;
                }
                all.write(p);
            }
            Files.write(f, all.toByteArray());
        }
        JSONObject o = entry(rel);
        o.put("errno", 0);
        o.put("name", rel);
        StandInServer.json(ex, 200, o);
    }

    private void fileManager(HttpExchange ex, Map<String, String> q) throws Exception {
        String opera = q.get("opera");
        JSONArray items = new JSONArray(q.get("filelist"));
        for (int i = 0; i < items.length(); i++) {
            if ("delete".equals(opera)) {
                String rel = items.getString(i);
                Path f = file(rel);
                if (!Files.exists(f)) {
                    StandInServer.json(ex, 200, new JSONObject().put("errno", 12).put("info", new JSONArray().put(new JSONObject().put("errno", -9).put("path", rel))));
                    return;
                }
                try (Stream<Path> s = Files.walk(f)) {
                    s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
                continue;
            }
            JSONObject it = items.getJSONObject(i);
            String from = it.getString("path");
            String dest = "rename".equals(opera) ? from.substring(0, Math.max(from.lastIndexOf('/'), 0)) : it.getString("dest");
            String to = (dest.endsWith("/") ? dest : dest + "/") + it.getString("newname").trim();
            if (!Files.exists(file(from)) || Files.exists(file(to))) {
                StandInServer.json(ex, 200, new JSONObject().put("errno", 12).put("info", new JSONArray().put(new JSONObject().put("errno", -9).put("path", from))));
                return;
            }
            if ("copy".equals(opera)) {
                Path src = file(from);
                Path dst = file(to);
                try (Stream<Path> s = Files.walk(src)) {
                    for (Path p : s.toArray(Path[]::new)) {
                        Files.copy(p, dst.resolve(src.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
                    }
                }
            } else {
                Files.move(file(from), file(to));
                moved(from, to);
            }
        }
        StandInServer.json(ex, 200, new JSONObject().put("errno", 0).put("info", new JSONArray()).put("request_id", System.nanoTime()));
    }

    private void download(HttpExchange ex, Map<String, String> q) throws Exception {
        if (!authorized(q.get("access_token"))) {
            StandInServer.json(ex, 401, new JSONObject().put("errno", -6));
            return;
        }
        String rel;
        synchronized (this) {
            rel = paths.get(Long.parseLong(ex.getRequestURI().getPath().substring("/file/".length())));
        }
        Path f = rel == null ? null : file(rel);
        if (f == null || !Files.isRegularFile(f)) {
            StandInServer.send(ex, 404, null);
            return;
        }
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

    /** The content of the first file part of a multipart/form-data body. */
    private static byte[] multipartFile(byte[] body, String contentType) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] b = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, b, 0);
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 4;
        int end = indexOf(body, ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
        return Arrays.copyOfRange(body, headersEnd, end);
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
