package standin.onedrive;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * STAND-IN for Microsoft Graph (OneDrive, v1.0) and the Microsoft identity sign-in, as
 * onedrive/OneDriveFile and OneDriveApi call them: /common/oauth2/v2.0/authorize (redirects with a
 * code) and /token (authorization_code and refresh_token grants), /v1.0/me; drive items addressed
 * as me/drive/root, me/drive/root:/PATH:, drives/D/items/ID and drives/D/items/ID:/NAME: with
 * /children (GET list, POST new folder with conflictBehavior), GET/PATCH (rename, move by
 * parentReference)/DELETE of an item, /copy (202 and a monitor URL), /content (PUT upload),
 * /createUploadSession (an uploadUrl taking the bytes at once or in Content-Range pieces), and
 * the pre-signed @microsoft.graph.downloadUrl (download with Range); me/drive/sharedWithMe lists
 * the items shared with the user, the files of FOLDER-shared, each under "remoteItem". Items live
 * as real files in a local folder.
 * PATCH also comes as POST with "X-HTTP-Method-Override: PATCH".
 * Point the app at it with the settings "oneDriveApiBase" (file calls, OneDriveHttp),
 * "httpBase.login.microsoftonline.com" and "httpBase.graph.microsoft.com" (sign-in, HttpUtils),
 * all "http://127.0.0.1:PORT".
 * Run: java -cp ... standin.onedrive.OneDriveStandIn PORT FOLDER
 */
public class OneDriveStandIn extends StandInServer {
    private static final String DRIVE = "standin-drive-1";
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Path> parts = new HashMap<>();

    public OneDriveStandIn(int port, Path root) throws Exception {
        super(port, root);
    }

    public static void main(String[] args) throws Exception {
        new OneDriveStandIn(Integer.parseInt(args[0]), new File(args[1]).toPath());
    }

    private static JSONObject error(String code, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (method == null) method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/upload/")) {
            uploadPart(ex, path.substring("/upload/".length()));
            return;
        }
        if (path.startsWith("/download/")) {
            List<String> rels = pathsOf(path.substring("/download/".length()));
            if (rels.isEmpty() || Files.isDirectory(file(rels.get(0)))) {
                json(ex, 404, error("itemNotFound", "The resource could not be found."));
            } else {
                sendFile(ex, file(rels.get(0)));
            }
            return;
        }
        if (path.startsWith("/v1.0/") && path.endsWith("/content") && method.equals("PUT")) {
            String rel = target(path);
            if (rel == null) {
                json(ex, 404, error("itemNotFound", "The resource could not be found."));
                return;
            }
            if (!authorized(ex)) {
                json(ex, 401, error("InvalidAuthenticationToken", "Access token has expired."));
                return;
            }
            boolean existed = Files.exists(file(rel));
            try (InputStream in = ex.getRequestBody()) {
                Files.copy(in, file(rel), StandardCopyOption.REPLACE_EXISTING);
            }
            json(ex, existed ? 200 : 201, item(idOf(rel)));
            return;
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(query(new String(body, StandardCharsets.UTF_8)));
        }
        if (path.endsWith("/oauth2/v2.0/authorize")) {
            authorize(ex, q);
            return;
        }
        if (path.endsWith("/oauth2/v2.0/token")) {
            token(ex, q);
            return;
        }
        if (path.startsWith("/monitor/")) {
            json(ex, 200, new JSONObject().put("status", "completed").put("resourceId", path.substring("/monitor/".length())));
            return;
        }
        if (!authorized(ex)) {
            json(ex, 401, error("InvalidAuthenticationToken", "Access token has expired."));
            return;
        }
        JSONObject in = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (path.equals("/v1.0/me")) {
            json(ex, 200, new JSONObject().put("id", "1").put("displayName", "Stand-in User"));
            return;
        }
        if (path.equals("/v1.0/me/drive/sharedWithMe")) {
            JSONArray value = new JSONArray();
            for (String c : children(SHARED)) value.put(new JSONObject().put("id", idOf(c)).put("name", nameOf(c)).put("remoteItem", item(idOf(c))));
            json(ex, 200, new JSONObject().put("value", value));
            return;
        }
        if (path.endsWith(":/createUploadSession") || path.endsWith("/createUploadSession")) {
            createSession(ex, path.substring(0, path.length() - "/createUploadSession".length()), in);
            return;
        }
        String action = path.replaceAll("^.*/(children|copy)/?$", "$1");
        String itemPath = action.equals(path) ? path : path.substring(0, path.lastIndexOf("/" + action));
        String rel = target(itemPath);
        if (rel == null || !Files.exists(file(rel))) {
            json(ex, 404, error("itemNotFound", "The resource could not be found."));
        } else if (action.equals("children") && method.equals("GET")) {
            JSONArray value = new JSONArray();
            for (String c : children(rel)) value.put(item(idOf(c)));
            json(ex, 200, new JSONObject().put("value", value));
        } else if (action.equals("children") && method.equals("POST")) {
            String name = in.getString("name");
            String to = join(rel, name);
            String behavior = in.optString("@microsoft.graph.conflictBehavior", "fail");
            for (int n = 1; Files.exists(file(to)) && behavior.equals("rename"); n++) {
                to = join(rel, name + " " + n);
            }
            if (Files.exists(file(to))) {
                json(ex, 409, error("nameAlreadyExists", "An item with the same name already exists."));
                return;
            }
            Files.createDirectory(file(to));
            json(ex, 201, item(idOf(to)));
        } else if (action.equals("copy") && method.equals("POST")) {
            String dest = in.has("parentReference") ? target("/v1.0/drives/" + DRIVE + "/items/" + in.getJSONObject("parentReference").getString("id")) : parentOf(rel);
            String to = dest == null ? null : join(dest, in.optString("name", nameOf(rel)));
            if (to == null || !Files.isDirectory(file(dest)) || Files.exists(file(to))) {
                json(ex, 409, error("nameAlreadyExists", "The copy's target is taken or missing."));
                return;
            }
            copyTree(file(rel), file(to));
            ex.getResponseHeaders().set("Location", self(ex) + "/monitor/" + idOf(to));
            send(ex, 202, null);
        } else if (method.equals("GET")) {
            json(ex, 200, item(idOf(rel)));
        } else if (method.equals("PATCH")) {
            String dest = parentOf(rel);
            if (in.has("parentReference")) {
                dest = target("/v1.0/drives/" + DRIVE + "/items/" + in.getJSONObject("parentReference").getString("id"));
            }
            String to = dest == null ? null : join(dest, in.optString("name", nameOf(rel)));
            if (to == null || !Files.isDirectory(file(dest))) {
                json(ex, 400, error("invalidRequest", "The parent is missing."));
            } else if (!to.equals(rel) && Files.exists(file(to))) {
                json(ex, 409, error("nameAlreadyExists", "An item with the same name already exists."));
            } else {
                String id = idOf(rel);
                if (!to.equals(rel)) {
                    Files.move(file(rel), file(to));
                    moved(rel, to);
                }
                json(ex, 200, item(id));
            }
        } else if (method.equals("DELETE")) {
            deleteTree(file(rel));
            forget(rel);
            send(ex, 204, null);
        } else {
            json(ex, 405, error("invalidRequest", "Method not allowed"));
        }
    }

    /**
     * The folder path that a Graph item address names: me/drive/root, me/drive/root:/PATH:,
     * drives/D/items/ID or drives/D/items/ID:/NAME: (a trailing ":/content" or ":" is dropped);
     * null for an unknown id. The item need not exist.
     */
    private String target(String path) {
        String p = path.replaceAll(":?/content$", "").replaceAll(":$", "");
        Matcher m = Pattern.compile("^/v1\\.0/(?:me/drive/root|drives/[^/]+/items/([^/:]+))(?::(/.*))?$").matcher(p);
        if (!m.matches()) return null;
        String base = "/";
        if (m.group(1) != null) {
            List<String> rels = pathsOf(m.group(1));
            if (rels.isEmpty()) return null;
            base = rels.get(0);
        }
        if (m.group(2) == null) return base;
        String rel = base;
        for (String part : m.group(2).split("/")) {
            if (!part.isEmpty()) rel = join(rel, java.net.URLDecoder.decode(part, StandardCharsets.UTF_8));
        }
        return rel;
    }

    /** The driveItem resource of item id. */
    private JSONObject item(String id) throws Exception {
        String rel = pathsOf(id).get(0);
        Path f = file(rel);
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("name", rel.equals("/") ? "root" : nameOf(rel));
        long t = Files.getLastModifiedTime(f).toMillis();
        o.put("lastModifiedDateTime", isoTime(t));
        o.put("createdDateTime", isoTime(t));
        o.put("eTag", "\"" + id + "," + t + "\"");
        if (!rel.equals("/")) {
            String p = parentOf(rel);
            o.put("parentReference", new JSONObject().put("driveId", DRIVE).put("id", idOf(p)).put("path", "/drive/root:" + (p.equals("/") ? "" : p)));
        }
        if (Files.isDirectory(f)) {
            o.put("size", 0);
            o.put("folder", new JSONObject().put("childCount", children(rel).size()));
        } else {
            o.put("size", Files.size(f));
            String type = Files.probeContentType(f);
            o.put("file", new JSONObject().put("mimeType", type == null ? "application/octet-stream" : type));
            o.put("@microsoft.graph.downloadUrl", "http://127.0.0.1:" + port() + "/download/" + id);
        }
        return o;
    }

    private void createSession(HttpExchange ex, String itemPath, JSONObject in) throws Exception {
        String rel = target(itemPath);
        if (rel == null || !Files.isDirectory(file(parentOf(rel)))) {
            json(ex, 404, error("itemNotFound", "The resource could not be found."));
            return;
        }
        JSONObject it = in.optJSONObject("item");
        if (it != null && "fail".equals(it.optString("@microsoft.graph.conflictBehavior")) && Files.exists(file(rel))) {
            json(ex, 409, error("nameAlreadyExists", "An item with the same name already exists."));
            return;
        }
        String session = UUID.randomUUID().toString();
        synchronized (sessions) {
            sessions.put(session, rel);
            parts.put(session, Files.createTempFile("graph-upload", ".part"));
        }
        json(ex, 200, new JSONObject().put("uploadUrl", "http://127.0.0.1:" + port() + "/upload/" + session)
                .put("expirationDateTime", isoTime(System.currentTimeMillis() + 3600000)));
    }

    /** A PUT to an uploadUrl: the bytes FROM-TO of "Content-Range: bytes FROM-TO/TOTAL", or all of them. */
    private void uploadPart(HttpExchange ex, String session) throws Exception {
        String rel;
        Path part;
        synchronized (sessions) {
            rel = sessions.get(session);
            part = parts.get(session);
        }
        if (rel == null) {
            try (InputStream in = ex.getRequestBody()) {
                in.readAllBytes();
            }
            json(ex, 404, error("itemNotFound", "The upload session was not found."));
            return;
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long from = 0;
        long total = body.length;
        if (range != null) {
            Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(range);
            if (!m.matches() || Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1 != body.length) {
                json(ex, 400, error("invalidRange", "Bad Content-Range"));
                return;
            }
            from = Long.parseLong(m.group(1));
            total = Long.parseLong(m.group(3));
        }
        long have = Files.size(part);
        if (from != have) {
            json(ex, 416, error("invalidRange", "Expected the range from " + have));
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(part.toFile(), "rw")) {
            raf.seek(from);
            raf.write(body);
        }
        have += body.length;
        if (have < total) {
            json(ex, 202, new JSONObject().put("nextExpectedRanges", new JSONArray().put(have + "-")));
            return;
        }
        boolean existed = Files.exists(file(rel));
        Files.move(part, file(rel), StandardCopyOption.REPLACE_EXISTING);
        synchronized (sessions) {
            sessions.remove(session);
            parts.remove(session);
        }
        json(ex, existed ? 200 : 201, item(idOf(rel)));
    }
}
