package http;

import com.galnono.android.AppSettings;
import app.http.HttpHelper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP calls of the net-disk, sign-in, OCR and cloud classes.
 *
 * When the setting "httpBase.&lt;host&gt;" holds a base URL (such as http://127.0.0.1:8802), every
 * request to that host goes to the base in place of the scheme and host the caller named, so that
 * a run can point the classes at a stand-in server on this machine.
 */
public abstract class HttpUtils {
    static final int TIMEOUT = 30000;

    /** A response: status code, headers, and the body text or, for getStream, the open body. */
    public static class Response {
        public int code;
        public Map<String, List<String>> headers;
        public InputStream stream;
        public String body;

        public Response(int code) {
            this.code = code;
        }

        /** The body as JSON; null when there is none or it is not JSON. */
        public JSONObject getJson() {
            try {
                if (body == null && stream != null) {
                    body = HttpHelper.readString(stream);
                    stream = null;
                }
                return body == null ? null : new JSONObject(body);
            } catch (Exception e) {
                return null;
            }
        }

        public JSONObject json() {
            return getJson();
        }
    }

    public interface HttpCallback {
        void onSuccess(int status, String data);

        void onFailure(int status, String data, Throwable error);
    }

    public static String rewrite(String url) {
        int s = url.indexOf("://");
        if (s < 0) {
            return url;
        }
        int e = url.indexOf('/', s + 3);
        String authority = e < 0 ? url.substring(s + 3) : url.substring(s + 3, e);
        int at = authority.lastIndexOf('@');
        String host = at >= 0 ? authority.substring(at + 1) : authority;
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        String base = AppSettings.getInstance().getString("httpBase." + host, null);
        if (base == null || base.isEmpty()) {
            return url;
        }
        return base + (e < 0 ? "" : url.substring(e));
    }

    /** Sends the request; a server that can't be reached gives code -1. */
    private static Response request(String method, String url, Map<String, String> headers, byte[] body, int offset,
                                    int length, StreamBody streamBody, boolean stream) {
        try {
            return send(method, url, headers, body, offset, length, streamBody, stream);
        } catch (IOException e) {
            return new Response(-1);
        }
    }

    private static Response send(String method, String url, Map<String, String> headers, byte[] body, int offset,
                                 int length, StreamBody streamBody, boolean stream) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(rewrite(url)).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body, offset, length);
            }
        } else if (streamBody != null) {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(streamBody.length);
            try (OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[64 * 1024];
                long left = streamBody.length;
                while (left > 0) {
                    int n = streamBody.stream.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
        } else if (method.equals("PUT") || method.equals("POST")) {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(0);
            conn.getOutputStream().close();
        }
        Response r = new Response(conn.getResponseCode());
        r.headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
            if (h.getKey() != null) {
                r.headers.put(h.getKey(), new ArrayList<String>(h.getValue()));
            }
        }
        InputStream in = r.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (stream && r.code < 300) {
            r.stream = in;
        } else if (in != null) {
            r.body = HttpHelper.readString(in);
        }
        return r;
    }

    public static Response get(String url, HashMap<String, String> headers) {
        return request("GET", url, headers, null, 0, 0, null, false);
    }

    /** GET whose body stays open in response.stream. */
    public static Response getStream(String url, HashMap<String, String> headers) {
        return request("GET", url, headers, null, 0, 0, null, true);
    }

    public static Response post(String url, HashMap<String, String> headers, byte[] body) {
        return request("POST", url, headers, body, 0, body == null ? 0 : body.length, null, false);
    }

    public static Response put(String url, HashMap<String, String> headers, byte[] body) {
        return request("PUT", url, headers, body, 0, body == null ? 0 : body.length, null, false);
    }

    /** PUT of length bytes of data from offset. */
    public static Response putRange(String url, HashMap<String, String> headers, byte[] data, int offset, int length) {
        return request("PUT", url, headers, data, offset, length, null, false);
    }

    public static Response putStream(String url, HashMap<String, String> headers, StreamBody body) {
        return request("PUT", url, headers, null, 0, 0, body, false);
    }

    /** DELETE; the status code. */
    public static int delete(String url, HashMap<String, String> headers) {
        return request("DELETE", url, headers, null, 0, 0, null, false).code;
    }

    public static JSONObject getJson(String url, Map<String, String> headers) {
        return request("GET", url, headers, null, 0, 0, null, false).getJson();
    }

    /** POSTs params form-encoded and reads the answer as JSON. */
    public static JSONObject postForm(String url, Map<String, String> headers, Map<String, String> params) {
        byte[] body = buildQuery("", params, false).getBytes(StandardCharsets.UTF_8);
        Map<String, String> h = new HashMap<String, String>();
        if (headers != null) {
            h.putAll(headers);
        }
        boolean typed = false;
        for (String k : h.keySet()) {
            typed |= k.equalsIgnoreCase("Content-Type");
        }
        if (!typed) {
            h.put("Content-Type", "application/x-www-form-urlencoded");
        }
        return request("POST", url, h, body, 0, body.length, null, false).getJson();
    }

    /** base followed by the url-encoded params, with "?" before them when questionMark is set. */
    public static String buildQuery(String base, Map<String, String> params, boolean questionMark) {
        StringBuilder sb = new StringBuilder(base == null ? "" : base);
        boolean first = true;
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(first ? (questionMark ? "?" : "") : "&");
                first = false;
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** GETs url on a new thread and hands the answer to callback there. */
    public static void request(final String url, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response r;
                try {
                    r = send("GET", url, null, null, 0, 0, null, false);
                } catch (IOException e) {
                    callback.onFailure(-1, null, e);
                    return;
                }
                if (r.code >= 200 && r.code < 300) {
                    callback.onSuccess(r.code, r.body);
                } else {
                    callback.onFailure(r.code, r.body, null);
                }
            }
        }).start();
    }

    /** POSTs a form-encoded body and returns the answer's text; null when the call fails. */
    public static String requestText(String url, String formBody) {
        byte[] body = formBody.getBytes(StandardCharsets.UTF_8);
        HashMap<String, String> h = new HashMap<String, String>();
        h.put("Content-Type", "application/x-www-form-urlencoded");
        Response r = request("POST", url, h, body, 0, body.length, null, false);
        return r.code >= 200 && r.code < 300 ? r.body : null;
    }

    /** POSTs a form-encoded body: 0 when the server answers "OK...", else its number or -1. */
    public static int requestCode(String url, String formBody) {
        String res = requestText(url, formBody);
        if (res == null) {
            return -1;
        }
        res = res.trim();
        if (res.startsWith("OK")) {
            return 0;
        }
        try {
            return Integer.parseInt(res);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
