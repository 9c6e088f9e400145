package com.galnono.android.webdav;

import android.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import app.vfs.StorageException;
import app.vfs.WebdavFile;

/**
 * WebDAV operations for WebdavFile. A path is "webdav://[user[:password]@]host[:port]/dir/name"
 * (plain HTTP; "webdavs://" is HTTPS) and the user and password go out as Basic authentication.
 * WebDAV's own methods (PROPFIND, MKCOL, MOVE) are not among those HttpURLConnection accepts, so
 * the requests are written over a socket as plain HTTP/1.1, one connection each.
 */
public class WebdavHelper {
    static final int TIMEOUT = 15000;

    /** The parts of a WebDAV path. */
    static class Target {
        String server, host, auth, remote;
        boolean ssl;
        int port;

        Target(String path) {
            int s = path.indexOf("://");
            ssl = path.substring(0, s).endsWith("s");
            int e = path.indexOf('/', s + 3);
            server = e < 0 ? path : path.substring(0, e);
            remote = e < 0 ? "/" : path.substring(e);
            String a = server.substring(s + 3);
            int at = a.lastIndexOf('@');
            if (at >= 0) {
                String ui = a.substring(0, at);
                a = a.substring(at + 1);
                int colon = ui.indexOf(':');
                String user = decode(colon < 0 ? ui : ui.substring(0, colon));
                String pw = colon < 0 ? "" : decode(ui.substring(colon + 1));
                auth = Base64.encodeToString((user + ":" + pw).getBytes(), Base64.NO_WRAP);
            }
            port = ssl ? 443 : 80;
            int colon = a.lastIndexOf(':');
            if (colon > 0 && a.indexOf(']') < colon) {
                port = Integer.parseInt(a.substring(colon + 1));
                a = a.substring(0, colon);
            }
            host = a;
        }

        /** The request target: each path segment percent-encoded. */
        String uri(boolean dir) {
            StringBuilder sb = new StringBuilder();
            for (String seg : remote.split("/")) {
                if (seg.isEmpty()) continue;
                try {
                    sb.append('/').append(URLEncoder.encode(seg, "UTF-8").replace("+", "%20"));
                } catch (Exception e) {
                    sb.append('/').append(seg);
                }
            }
            if (sb.length() == 0 || dir) sb.append('/');
            return sb.toString();
        }
    }

    /** A response: status line, headers (lower-case names) and the body stream. */
    static class Response {
        int code;
        String message;
        Map<String, String> headers = new LinkedHashMap<>();
        InputStream body;
        Socket socket;

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        byte[] readAll() throws IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = body.read(buf)) > 0) out.write(buf, 0, n);
                return out.toByteArray();
            } finally {
                close();
            }
        }

        boolean ok() {
            return code >= 200 && code < 300;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Socket open(Target t) throws IOException {
        Socket s = t.ssl ? SSLSocketFactory.getDefault().createSocket() : new Socket();
        s.connect(new InetSocketAddress(t.host, t.port), TIMEOUT);
        s.setSoTimeout(TIMEOUT);
        return s;
    }

    private static void writeHead(OutputStream out, Target t, String method, String uri, Map<String, String> headers, long length, boolean chunked) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(uri).append(" HTTP/1.1\r\n");
        sb.append("Host: ").append(t.host).append(':').append(t.port).append("\r\n");
        sb.append("Connection: close\r\n");
        if (t.auth != null) sb.append("Authorization: Basic ").append(t.auth).append("\r\n");
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        if (chunked) sb.append("Transfer-Encoding: chunked\r\n");
        else sb.append("Content-Length: ").append(length).append("\r\n");
        sb.append("\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        if (c < 0 && sb.length() == 0) throw new IOException("connection closed");
        return sb.toString();
    }

    private static Response readResponse(Socket s) throws IOException {
        final InputStream in = new java.io.BufferedInputStream(s.getInputStream());
        Response r = new Response();
        r.socket = s;
        String status = readLine(in);
        String[] parts = status.split(" ", 3);
        r.code = Integer.parseInt(parts[1]);
        r.message = status.substring(status.indexOf(parts[1]));
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) r.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
        if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
            r.body = new InputStream() {
                long left = 0;
                boolean end = false;

                private boolean next() throws IOException {
                    if (end) return false;
                    if (left == 0) {
                        String size = readLine(in);
                        if (size.isEmpty()) size = readLine(in);
                        left = Long.parseLong(size.split(";")[0].trim(), 16);
                        if (left == 0) {
                            end = true;
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public int read() throws IOException {
                    if (!next()) return -1;
                    left--;
                    return in.read();
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    if (!next()) return -1;
                    int n = in.read(b, off, (int) Math.min(len, left));
                    if (n > 0) left -= n;
                    return n;
                }
            };
        } else if (r.headers.containsKey("content-length")) {
            final long length = Long.parseLong(r.headers.get("content-length"));
            r.body = new InputStream() {
                long left = length;

                @Override
                public int read() throws IOException {
                    if (left <= 0) return -1;
                    left--;
                    return in.read();
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    if (left <= 0) return -1;
                    int n = in.read(b, off, (int) Math.min(len, left));
                    if (n > 0) left -= n;
                    return n;
                }
            };
        } else {
            r.body = in;
        }
        return r;
    }

    /** One request with a body held in memory. */
    static Response request(Target t, String method, String uri, Map<String, String> headers, byte[] body) throws IOException {
        Socket s = open(t);
        try {
            OutputStream out = s.getOutputStream();
            writeHead(out, t, method, uri, headers, body == null ? 0 : body.length, false);
            if (body != null) out.write(body);
            out.flush();
            return readResponse(s);
        } catch (IOException e) {
            s.close();
            throw e;
        }
    }

    private static Map<String, String> header(String name, String value) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put(name, value);
        return m;
    }

    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:propfind xmlns:d=\"DAV:\"><d:prop>"
            + "<d:resourcetype/><d:getcontentlength/><d:getlastmodified/></d:prop></d:propfind>";

    /** PROPFIND with the given depth; the entries of the multistatus answer, the folder itself first. */
    private static List<WebdavFile> propfind(String path, String depth) throws StorageException {
        Target t = new Target(path);
        try {
            Map<String, String> h = header("Depth", depth);
            h.put("Content-Type", "application/xml; charset=utf-8");
            Response r = request(t, "PROPFIND", t.uri(depth.equals("1")), h, PROPFIND_BODY.getBytes("UTF-8"));
            byte[] xml = r.readAll();
            if (r.code == 404) return null;
            if (r.code != 207) throw new StorageException(r.message);
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
            NodeList responses = doc.getElementsByTagNameNS("DAV:", "response");
            List<WebdavFile> list = new ArrayList<>();
            SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            String self = decode(t.uri(true));
            for (int i = 0; i < responses.getLength(); i++) {
                Element e = (Element) responses.item(i);
                String href = decode(text(e, "href"));
                if (href.contains("://")) href = href.substring(href.indexOf('/', href.indexOf("://") + 3));
                boolean dir = e.getElementsByTagNameNS("DAV:", "collection").getLength() > 0;
                String trimmed = href.endsWith("/") ? href.substring(0, href.length() - 1) : href;
                String name = trimmed.substring(trimmed.lastIndexOf('/') + 1);
                long size = 0, time = 0;
                try {
                    size = Long.parseLong(text(e, "getcontentlength"));
                } catch (Exception ignored) {
                }
                try {
                    time = fmt.parse(text(e, "getlastmodified")).getTime();
                } catch (Exception ignored) {
                }
                boolean isSelf = (trimmed + "/").equals(self);
                String childPath = isSelf ? path : t.server + trimmed;
                WebdavFile wf = new WebdavFile(childPath, name, dir, time, dir ? 0 : size);
                if (isSelf) list.add(0, wf);
                else list.add(wf);
            }
            return list;
        } catch (StorageException e) {
            throw e;
        } catch (Exception e) {
            throw new StorageException(e.getMessage());
        }
    }

    private static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagNameNS("DAV:", tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    /** The folder's entries; an unreachable server or a refused login throws with the reason. */
    public static List<WebdavFile> listFile(String path) throws StorageException {
        List<WebdavFile> list = propfind(path, "1");
        if (list == null) return null;
        String self = new Target(path).uri(true);
        List<WebdavFile> children = new ArrayList<>();
        for (WebdavFile f : list) {
            if (!new Target(f.getPath()).uri(true).equals(self)) children.add(f);
        }
        return children;
    }

    /** The entry at the path, or null when it does not exist or cannot be reached. */
    public static WebdavFile getFileInfo(String path) {
        try {
            List<WebdavFile> list = propfind(path, "0");
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (StorageException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean simple(String path, String method, boolean dir, Map<String, String> headers, byte[] body) {
        Target t = new Target(path);
        try {
            Response r = request(t, method, t.uri(dir), headers, body);
            r.readAll();
            return r.ok();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** MKCOL for a folder, or an empty PUT for a file. */
    public static boolean createFile(String path, boolean dir) {
        if (dir) return simple(path, "MKCOL", true, null, null);
        return simple(path, "PUT", false, null, new byte[0]);
    }

    public static boolean deleteFile(String path) {
        return simple(path, "DELETE", false, null, null);
    }

    /** DELETE on a collection removes it with everything in it. */
    public static boolean deleteFolder(String path) {
        return simple(path, "DELETE", true, null, null);
    }

    /** MOVE to a full path on the same server. */
    public static boolean renameFile(String path, String newPath) {
        Target to = new Target(newPath);
        String dest = (to.ssl ? "https://" : "http://") + to.host + ":" + to.port + to.uri(false);
        Map<String, String> h = header("Destination", dest);
        h.put("Overwrite", "F");
        return simple(path, "MOVE", false, h, null);
    }

    /** PROPPATCH of getlastmodified; servers that keep it read-only leave their own time. */
    public static void setModifyTime(String path, long time) {
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:propertyupdate xmlns:d=\"DAV:\"><d:set><d:prop>"
                + "<d:getlastmodified>" + fmt.format(new Date(time)) + "</d:getlastmodified></d:prop></d:set></d:propertyupdate>";
        try {
            simple(path, "PROPPATCH", false, header("Content-Type", "application/xml; charset=utf-8"), body.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** GET from byte offset on (Range); null when the file cannot be read. */
    public static InputStream getInputStream(String path, long offset) {
        Target t = new Target(path);
        try {
            Response r = request(t, "GET", t.uri(false), offset > 0 ? header("Range", "bytes=" + offset + "-") : null, null);
            if (!r.ok()) {
                r.close();
                return null;
            }
            final Response resp = r;
            InputStream in = r.body;
            if (offset > 0 && r.code == 200) {
                // the server ignored the range
                long skip = offset;
                while (skip > 0) {
                    long n = in.skip(skip);
                    if (n <= 0) break;
                    skip -= n;
                }
            }
            return new FilterInputStream(in) {
                @Override
                public void close() {
                    resp.close();
                }
            };
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * PUT streamed in chunks. Offset 0 replaces the file; a larger offset keeps the bytes before it
     * so an upload can resume: the bytes are held in a temporary file and go out on close with
     * their whole range, "Content-Range: bytes offset-last&#47;*", as Apache takes it.
     * The server's answer is read on close, which throws when it is not a success.
     */
    public static OutputStream getOutputStream(String path, long offset) {
        final Target t = new Target(path);
        try {
            if (offset > 0) {
                final File held = File.createTempFile("webdav", ".part");
                return new FileOutputStream(held) {
                    boolean closed;

                    @Override
                    public void close() throws IOException {
                        if (closed) return;
                        closed = true;
                        super.close();
                        try (Socket s = open(t); InputStream in = new FileInputStream(held)) {
                            writeHead(s.getOutputStream(), t, "PUT", t.uri(false), header("Content-Range", "bytes " + offset + "-" + (offset + held.length() - 1) + "/*"), held.length(), false);
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) > 0; ) s.getOutputStream().write(buf, 0, n);
                            Response r = readResponse(s);
                            r.readAll();
                            if (!r.ok()) throw new IOException(r.message);
                        } finally {
                            held.delete();
                        }
                    }
                };
            }
            final Socket s = open(t);
            final OutputStream out = s.getOutputStream();
            writeHead(out, t, "PUT", t.uri(false), null, -1, true);
            return new OutputStream() {
                boolean closed;

                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    if (len == 0) return;
                    out.write((Integer.toHexString(len) + "\r\n").getBytes());
                    out.write(b, off, len);
                    out.write("\r\n".getBytes());
                }

                @Override
                public void close() throws IOException {
                    if (closed) return;
                    closed = true;
                    out.write("0\r\n\r\n".getBytes());
                    out.flush();
                    Response r = readResponse(s);
                    r.readAll();
                    if (!r.ok()) throw new IOException(r.message);
                }
            };
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
