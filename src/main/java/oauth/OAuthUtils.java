package oauth;

import app.http.HttpHelper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The Google sign-in calls of GDriveOAuth: build the authorize URL, and exchange or refresh a code
 * at the token endpoint. When the setting "googleApiBase" holds a base URL (such as
 * http://127.0.0.1:8802), requests go to it in place of the scheme and host the caller named, so
 * that a run can point the sign-in at a stand-in on this machine.
 */
public class OAuthUtils {
    static final int TIMEOUT = 30000;

    /** The URL with the "googleApiBase" setting, when set, in place of its scheme and host. */
    public static String rewrite(String url) {
        return HttpHelper.rewrite(url, "googleApiBase");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** base followed by "?k=v&..."; values percent-encoded when encode is true. */
    public static String buildUrl(String base, Map<String, String> params, boolean encode) {
        StringBuilder sb = new StringBuilder(base == null ? "" : base);
        char sep = sb.indexOf("?") >= 0 ? '&' : '?';
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getValue() == null) continue;
            sb.append(sep).append(encode ? enc(p.getKey()) : p.getKey()).append('=').append(encode ? enc(p.getValue()) : p.getValue());
            sep = '&';
        }
        return sb.toString();
    }

    private static JSONObject request(String method, String url, Map<String, String> headers, byte[] body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(rewrite(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            // OAuth errors come as JSON with an "error" member, which the callers test
            return new JSONObject(HttpHelper.readString(in));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** GET answered with JSON; null when the request fails or the answer is no JSON. */
    public static JSONObject doGet(String url, Map<String, String> headers) {
        return request("GET", url, headers, null);
    }

    /** POST of a form; the JSON answer, or null. */
    public static JSONObject doPost(String url, Map<String, String> headers, Map<String, String> form) {
        String q = buildUrlQuery(form);
        return request("POST", url, headers, q.getBytes(StandardCharsets.UTF_8));
    }

    private static String buildUrlQuery(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : form.entrySet()) {
            if (p.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(enc(p.getKey())).append('=').append(enc(p.getValue()));
        }
        return sb.toString();
    }
}
