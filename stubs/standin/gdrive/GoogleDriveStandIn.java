package standin.gdrive;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * STAND-IN for Google Drive (API v2) and Google sign-in, as gdrive/GDriveFile and GDriveOAuth call
 * them: /o/oauth2/auth (authorize: redirects with a code), /token (authorization_code and
 * refresh_token grants), /oauth2/v1/userinfo; /drive/v2/files (list by "'ID' in parents" or
 * sharedWithMe, with maxResults and nextLink; POST creates a folder or an empty file),
 * /drive/v2/files/ID (GET metadata, alt=media download with Range, PUT title rename and
 * addParents/removeParents move or second parent, DELETE), and /upload/drive/v2/files/ID
 * (uploadType=media, and uploadType=resumable: a Location session taking Content-Range chunks,
 * 308 with Range while incomplete, "bytes *&#47;N" status queries). Items live as real files in a
 * local folder; a second parent of a file is a hard link. sharedWithMe lists the items shared with
 * the user, the files of FOLDER-shared, with no parent until one is added.
 * Point the app at it with the settings "googleApiBase" (sign-in, OAuthUtils) and
 * "httpBase.www.googleapis.com" (file calls, HttpUtils), both "http://127.0.0.1:PORT".
 * Run: java -cp ... standin.gdrive.GoogleDriveStandIn PORT FOLDER
 */
public class GoogleDriveStandIn extends StandInServer {
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private final Map<String, Path> sessions = new HashMap<>();

    public GoogleDriveStandIn(int port, Path root) throws Exception {
        super(port, root);
    }

    public static void main(String[] args) throws Exception {
        new GoogleDriveStandIn(Integer.parseInt(args[0]), new File(args[1]).toPath());
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body;
        if (path.startsWith("/upload/")) {
            upload(ex, path.substring("/upload/drive/v2/files/".length()), q);
            return;
        }
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(query(new String(body, StandardCharsets.UTF_8)));
        }
        if (path.equals("/o/oauth2/auth")) {
            authorize(ex, q);
            return;
        }
        if (path.equals("/token")) {
            token(ex, q);
            return;
        }
        if (!authorized(ex)) {
            json(ex, 401, error(401, "Invalid Credentials"));
            return;
        }
        if (path.equals("/oauth2/v1/userinfo")) {
            json(ex, 200, new JSONObject().put("id", "1").put("name", "Stand-in User"));
        } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
            list(ex, q);
        } else if (path.equals("/drive/v2/files") && method.equals("POST")) {
            create(ex, new JSONObject(new String(body, StandardCharsets.UTF_8)));
        } else if (path.startsWith("/drive/v2/files/")) {
            String id = path.substring("/drive/v2/files/".length());
            List<String> rels = pathsOf(id);
            if (rels.isEmpty()) {
                json(ex, 404, error(404, "File not found: " + id));
            } else if (method.equals("GET") && "media".equals(q.get("alt"))) {
                sendFile(ex, file(rels.get(0)));
            } else if (method.equals("GET")) {
                json(ex, 200, resource(id));
            } else if (method.equals("PUT")) {
                update(ex, id, rels, q, body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if (method.equals("DELETE")) {
                for (String rel : rels) {
                    deleteTree(file(rel));
                    forget(rel);
                }
                send(ex, 204, null);
            } else {
                json(ex, 405, error(405, "Method not allowed"));
            }
        } else {
            json(ex, 404, error(404, "Not found"));
        }
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    /** The v2 file resource of item id. */
    private JSONObject resource(String id) throws Exception {
        List<String> rels = pathsOf(id);
        Path f = file(rels.get(0));
        JSONObject o = new JSONObject();
        o.put("kind", "drive#file");
        o.put("id", id);
        o.put("title", rels.get(0).equals("/") ? "My Drive" : nameOf(rels.get(0)));
        boolean dir = Files.isDirectory(f);
        String type = dir ? FOLDER : Files.probeContentType(f);
        o.put("mimeType", type == null ? "application/octet-stream" : type);
        if (!dir) o.put("fileSize", String.valueOf(Files.size(f)));
        long t = Files.getLastModifiedTime(f).toMillis();
        o.put("modifiedDate", isoTime(t));
        o.put("createdDate", isoTime(t));
        o.put("etag", "\"" + Long.toHexString(t) + "\"");
        o.put("shared", false);
        if (rels.stream().anyMatch(r -> r.startsWith(SHARED))) {
            o.put("sharedWithMeDate", isoTime(t));
            o.put("sharingUser", new JSONObject().put("displayName", "Stand-in Friend"));
        }
        JSONArray parents = new JSONArray();
        for (String rel : rels) {
            if (rel.equals("/") || rel.startsWith(SHARED)) continue;
            String p = parentOf(rel);
            parents.put(new JSONObject().put("id", idOf(p)).put("isRoot", p.equals("/")));
        }
        o.put("parents", parents);
        return o;
    }

    private void list(HttpExchange ex, Map<String, String> q) throws Exception {
        String query = q.getOrDefault("q", "");
        JSONArray items = new JSONArray();
        int start = Integer.parseInt(q.getOrDefault("pageToken", "0"));
        int max = Integer.parseInt(q.getOrDefault("maxResults", "100"));
        Matcher m = Pattern.compile("'([^']+)' in parents").matcher(query);
        List<String> all = new java.util.ArrayList<>();
        if (m.find()) {
            List<String> dirs = pathsOf(m.group(1));
            if (dirs.isEmpty() || !Files.isDirectory(file(dirs.get(0)))) {
                json(ex, 404, error(404, "File not found: " + m.group(1)));
                return;
            }
            all = children(dirs.get(0));
        } else if (query.equals("sharedWithMe")) {
            all = children(SHARED);
        } else {
            json(ex, 400, error(400, "Invalid query"));
            return;
        }
        for (int i = start; i < all.size() && i < start + max; i++) {
            items.put(resource(idOf(all.get(i))));
        }
        JSONObject o = new JSONObject().put("kind", "drive#fileList").put("items", items);
        if (start + max < all.size()) {
            String raw = ex.getRequestURI().getRawQuery().replaceAll("&?(pageToken|maxResults)=[^&]*", "");
            o.put("nextLink", self(ex) + ex.getRequestURI().getPath() + "?" + raw + "&pageToken=" + (start + max));
        }
        json(ex, 200, o);
    }

    /** POST /files: a folder, or an empty file, named title under the first parent. */
    private void create(HttpExchange ex, JSONObject meta) throws Exception {
        JSONArray parents = meta.optJSONArray("parents");
        String parentId = parents == null || parents.length() == 0 ? "root" : parents.getJSONObject(0).getString("id");
        List<String> dirs = pathsOf(parentId);
        if (dirs.isEmpty()) {
            json(ex, 404, error(404, "File not found: " + parentId));
            return;
        }
        // Drive allows several items of one title; a folder can hold only one, so a taken title is refused
        String rel = join(dirs.get(0), meta.getString("title"));
        if (Files.exists(file(rel))) {
            json(ex, 409, error(409, "An item with this title exists"));
            return;
        }
        if (FOLDER.equals(meta.optString("mimeType"))) {
            Files.createDirectory(file(rel));
        } else {
            Files.createFile(file(rel));
        }
        json(ex, 200, resource(idOf(rel)));
    }

    /** PUT /files/ID: a new title, and/or parents added and removed. */
    private void update(HttpExchange ex, String id, List<String> rels, Map<String, String> q, JSONObject meta) throws Exception {
        String add = q.get("addParents");
        String remove = q.get("removeParents");
        if (meta.has("title")) {
            for (String rel : rels) {
                String to = join(parentOf(rel), meta.getString("title"));
                if (to.equals(rel)) continue;
                if (Files.exists(file(to))) {
                    json(ex, 409, error(409, "An item with this title exists"));
                    return;
                }
                Files.move(file(rel), file(to));
                moved(rel, to);
            }
            rels = pathsOf(id);
        }
        String removed = null;
        if (remove != null) {
            for (String rel : rels) {
                if (idOf(parentOf(rel)).equals(remove) || (remove.equals("root") && parentOf(rel).equals("/"))) removed = rel;
            }
            if (removed == null) {
                json(ex, 400, error(400, "The parent is not a parent of the item"));
                return;
            }
        }
        if (add != null) {
            List<String> dirs = pathsOf(add);
            if (dirs.isEmpty()) {
                json(ex, 404, error(404, "File not found: " + add));
                return;
            }
            String to = join(dirs.get(0), nameOf(rels.get(0)));
            if (Files.exists(file(to))) {
                json(ex, 409, error(409, "An item with this title exists"));
                return;
            }
            if (removed != null) {
                Files.move(file(removed), file(to));
                moved(removed, to);
                removed = null;
            } else if (Files.isDirectory(file(rels.get(0)))) {
                copyTree(file(rels.get(0)), file(to));
                link(id, to);
            } else {
                try {
                    Files.createLink(file(to), file(rels.get(0)));
                } catch (Exception e) {
                    Files.copy(file(rels.get(0)), file(to));
                }
                link(id, to);
            }
        }
        if (removed != null) {
            if (rels.size() < 2) {
                json(ex, 400, error(400, "The item would have no parent"));
                return;
            }
            deleteTree(file(removed));
            forget(removed);
        }
        json(ex, 200, resource(id));
    }

    /** /upload/drive/v2/files/ID: the content of an existing file, at once or in a resumable session. */
    private void upload(HttpExchange ex, String id, Map<String, String> q) throws Exception {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (q.get("upload_id") == null && !authorized(ex)) {
            json(ex, 401, error(401, "Invalid Credentials"));
            return;
        }
        List<String> rels = pathsOf(id);
        if (rels.isEmpty() || Files.isDirectory(file(rels.get(0)))) {
            json(ex, 404, error(404, "File not found: " + id));
            return;
        }
        Path target = file(rels.get(0));
        if ("media".equals(q.get("uploadType"))) {
            Files.write(target, body);
            json(ex, 200, resource(id));
            return;
        }
        String session = q.get("upload_id");
        if (session == null) {
            session = UUID.randomUUID().toString();
            Path part = Files.createTempFile("gdrive-upload", ".part");
            synchronized (sessions) {
                sessions.put(session, part);
            }
            ex.getResponseHeaders().set("Location", self(ex) + "/upload/drive/v2/files/" + id + "?uploadType=resumable&upload_id=" + session);
            send(ex, 200, null);
            return;
        }
        Path part;
        synchronized (sessions) {
            part = sessions.get(session);
        }
        if (part == null) {
            json(ex, 404, error(404, "No such upload session"));
            return;
        }
        // "bytes FROM-TO/TOTAL" with a chunk, "bytes */TOTAL" to ask how much has arrived
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher m = Pattern.compile("bytes (\\*|(\\d+)-(\\d+))/(\\d+)").matcher(range == null ? "" : range);
        if (!m.matches()) {
            json(ex, 400, error(400, "Bad Content-Range"));
            return;
        }
        long total = Long.parseLong(m.group(4));
        long have = Files.size(part);
        if (m.group(2) != null) {
            long from = Long.parseLong(m.group(2));
            if (from > have || Long.parseLong(m.group(3)) - from + 1 != body.length) {
                json(ex, 400, error(400, "Content-Range does not follow the received bytes"));
                return;
            }
            try (RandomAccessFile raf = new RandomAccessFile(part.toFile(), "rw")) {
                raf.seek(from);
                raf.write(body);
                raf.setLength(from + body.length);
            }
            have = from + body.length;
        }
        if (have >= total) {
            try (java.io.OutputStream o = Files.newOutputStream(target)) {
                Files.copy(part, o);
            }
            Files.delete(part);
            synchronized (sessions) {
                sessions.remove(session);
            }
            json(ex, 200, resource(id));
            return;
        }
        if (have > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (have - 1));
        send(ex, 308, null);
    }
}
