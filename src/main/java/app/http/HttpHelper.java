package app.http;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import com.galnono.android.AppSettings;

import app.files.StreamUtils;

/**
 * HTTP calls of the Baidu pan classes. When the setting "baiduApiBase" holds a base URL (such as
 * http://127.0.0.1:8801), every request goes to it in place of the scheme and host the caller
 * named, so that a run can point the classes at a stand-in server on this machine.
 */
public class HttpHelper {
    static final int TIMEOUT = 30000;

    /** A response: status, headers, and either the body text or the open body stream. */
    public static class HttpResult {
        public int statusCode;
        public Map<String, List<String>> headers;
        public String body;
        public InputStream stream;

        public HttpResult(int statusCode) {
            this.statusCode = statusCode;
        }

        /** The body as JSON (read from the stream when not read yet); null when it is none. */
        public JSONObject toJson() {
            try {
                if (body == null && stream != null) {
                    body = readString(stream);
                    stream = null;
                }
                return body == null ? null : new JSONObject(body);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** The URL with the "baiduApiBase" setting, when set, in place of its scheme and host. */
    public static String rewrite(String url) {
        return rewrite(url, "baiduApiBase");
    }

    /** The URL with the base URL that the setting holds, when set, in place of its scheme and host. */
    public static String rewrite(String url, String setting) {
        String base = AppSettings.getInstance().getString(setting, null);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int s = url.indexOf("://");
        int e = url.indexOf('/', s + 3);
        return base + (e < 0 ? "" : url.substring(e));
    }

    /** The stream's text as UTF-8; the stream is closed. */
    public static String readString(InputStream in) throws IOException {
        try (InputStream i = in) {
            return StreamUtils.readString(i, "UTF-8");
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return s;
        }
    }

    /** base followed by "?k=v&..."; values are percent-encoded when encode is true. */
    public static String buildEncodedQuery(String base, Map<String, String> params, boolean encode) {
        StringBuilder sb = new StringBuilder(base == null ? "" : base);
        char sep = sb.indexOf("?") >= 0 ? '&' : '?';
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getValue() == null) continue;
            sb.append(sep).append(encode ? enc(p.getKey()) : p.getKey()).append('=').append(encode ? enc(p.getValue()) : p.getValue());
            sep = '&';
        }
        return sb.toString();
    }

    public static String buildQuery(String base, Map<String, String> params) {
        return buildEncodedQuery(base, params, true);
    }

    /** One request; with stream true the body is left open in result.stream, else read into body. */
    static HttpResult request(String method, String url, Map<String, String> headers, byte[] body, String contentType, boolean stream) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(rewrite(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            HttpResult r = new HttpResult(conn.getResponseCode());
            r.headers = conn.getHeaderFields();
            InputStream in = r.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (stream && r.statusCode < 300) {
                r.stream = in;
            } else if (in != null) {
                r.body = readString(in);
            }
            return r;
        } catch (IOException e) {
            e.printStackTrace();
            return new HttpResult(-1);
        }
    }

    public static HttpResult get(String url, Map<String, String> headers) {
        return request("GET", url, headers, null, null, false);
    }

    /** A GET whose body stays open in result.stream (downloads); redirects are left to the caller. */
    public static HttpResult getWithHeaders(String url, Map<String, String> headers) {
        return request("GET", url, headers, null, null, true);
    }

    public static HttpResult postBytes(String url, Map<String, String> headers, byte[] body) {
        return request("POST", url, headers, body, "application/x-www-form-urlencoded", false);
    }

    public static HttpResult postForm(String url, Map<String, String> headers, Map<String, String> form) {
        String q = buildQuery("", form);
        byte[] body = (q.startsWith("?") ? q.substring(1) : q).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return request("POST", url, headers, body, "application/x-www-form-urlencoded", false);
    }

    /** GET answered with JSON; null when the request fails or the answer is no JSON. */
    public static JSONObject requestJson(String url, Map<String, String> headers) {
        return get(url, headers).toJson();
    }
}
