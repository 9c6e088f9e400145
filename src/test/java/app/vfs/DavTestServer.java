package app.vfs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Stream;

/** A small WebDAV server over a folder for tests: Basic auth, PROPFIND, GET/PUT with ranges, MKCOL, DELETE, MOVE. */
public class DavTestServer {
    private final HttpServer http;
    private final Path root;
    private final String auth;

    public DavTestServer(Path root, String user, String pw) throws IOException {
        this.root = root;
        this.auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + pw).getBytes(StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private Path local(String uriPath) {
        String p = URLDecoder.decode(uriPath.replace("+", "%2B"), StandardCharsets.UTF_8);
        return root.resolve(p.replaceAll("^/+", "")).normalize();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, null);
                return;
            }
            Path f = local(ex.getRequestURI().getRawPath());
            String m = ex.getRequestMethod();
            if (m.equals("PROPFIND")) {
                if (!Files.exists(f)) { send(ex, 404, null); return; }
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\">");
                entry(sb, f);
                if ("1".equals(ex.getRequestHeaders().getFirst("Depth")) && Files.isDirectory(f)) {
                    try (Stream<Path> s = Files.list(f)) {
                        s.forEach(c -> entry(sb, c));
                    }
                }
                ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
                send(ex, 207, sb.append("</D:multistatus>").toString().getBytes(StandardCharsets.UTF_8));
            } else if (m.equals("GET")) {
                if (!Files.isRegularFile(f)) { send(ex, 404, null); return; }
                byte[] all = Files.readAllBytes(f);
                String range = ex.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                byte[] part = java.util.Arrays.copyOfRange(all, Math.min(from, all.length), all.length);
                send(ex, range == null ? 200 : 206, part);
            } else if (m.equals("PUT")) {
                String cr = ex.getRequestHeaders().getFirst("Content-Range");
                // as Apache: a range must name its last byte
                if (cr != null && !cr.matches("bytes \\d+-\\d+/(\\d+|\\*)")) { send(ex, 400, null); return; }
                long from = cr == null ? 0 : Long.parseLong(cr.replaceAll("bytes (\\d+)-.*", "$1"));
                byte[] data = in.readAllBytes();
                try (RandomAccessFile raf = new RandomAccessFile(f.toFile(), "rw")) {
                    raf.setLength(from);
                    raf.seek(from);
                    raf.write(data);
                }
                send(ex, 201, null);
            } else if (m.equals("MKCOL")) {
                if (Files.exists(f)) { send(ex, 405, null); return; }
                Files.createDirectory(f);
                send(ex, 201, null);
            } else if (m.equals("DELETE")) {
                if (!Files.exists(f)) { send(ex, 404, null); return; }
                try (Stream<Path> s = Files.walk(f)) {
                    s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
                send(ex, 204, null);
            } else if (m.equals("MOVE")) {
                Path to = local(URI.create(ex.getRequestHeaders().getFirst("Destination")).getRawPath());
                Files.move(f, to, StandardCopyOption.ATOMIC_MOVE);
                send(ex, 201, null);
            } else if (m.equals("PROPPATCH")) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                String date = body.replaceAll("(?s).*<d:getlastmodified>(.*)</d:getlastmodified>.*", "$1");
                Files.setLastModifiedTime(f, FileTime.fromMillis(fmt().parse(date).getTime()));
                send(ex, 207, "<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\"/>".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 405, null);
            }
        } catch (Exception e) {
            send(ex, 500, null);
        }
    }

    private static SimpleDateFormat fmt() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    private void entry(StringBuilder sb, Path p) {
        try {
            StringBuilder href = new StringBuilder();
            for (Path seg : root.relativize(p)) {
                if (!seg.toString().isEmpty()) href.append('/').append(URLEncoder.encode(seg.toString(), "UTF-8").replace("+", "%20"));
            }
            boolean dir = Files.isDirectory(p);
            if (dir) href.append('/');
            sb.append("<D:response><D:href>").append(href.length() == 0 ? "/" : href).append("</D:href><D:propstat><D:prop>")
                    .append(dir ? "<D:resourcetype><D:collection/></D:resourcetype>" : "<D:resourcetype/><D:getcontentlength>" + Files.size(p) + "</D:getcontentlength>")
                    .append("<D:getlastmodified>").append(fmt().format(new Date(Files.getLastModifiedTime(p).toMillis()))).append("</D:getlastmodified>")
                    .append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
        ex.close();
    }
}
