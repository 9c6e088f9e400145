package http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

import app.http.HttpHelper;

/**
 * HTTP calls of the OneDrive classes (Microsoft Graph). When the setting "oneDriveApiBase" holds
 * a base URL (such as http://127.0.0.1:8803), every request goes to it in place of the scheme and
 * host the caller named, so that a run can point the classes at a stand-in server on this machine.
 */
public class OneDriveHttp {
    static final int TIMEOUT = 30000;

    /** A response: status, and the body text or the open body stream (downloads). */
    public static class HttpResult extends HttpHelper.HttpResult {
        public HttpResult(int statusCode) {
            super(statusCode);
        }
    }

    /** The URL with the "oneDriveApiBase" setting, when set, in place of its scheme and host. */
    public static String rewrite(String url) {
        return HttpHelper.rewrite(url, "oneDriveApiBase");
    }

    private static HttpResult request(String method, String url, Map<String, String> headers, byte[] body, StreamBody streamBody, boolean stream) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(rewrite(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            try {
                conn.setRequestMethod(method);
            } catch (ProtocolException e) {
                // PATCH where the connection does not know it
                conn.setRequestMethod("POST");
                conn.setRequestProperty("X-HTTP-Method-Override", method);
            }
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                if (headers == null || !headers.containsKey("Content-Type")) conn.setRequestProperty("Content-Type", "application/json");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            } else if (streamBody != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(streamBody.length);
                try (OutputStream out = conn.getOutputStream()) {
                    byte[] buf = new byte[64 * 1024];
                    long left = streamBody.length;
                    while (left > 0) {
                        int n = streamBody.stream.read(buf, 0, (int) Math.min(buf.length, left));
                        if (n < 0) break;
                        out.write(buf, 0, n);
                        left -= n;
                    }
                }
            }
            HttpResult r = new HttpResult(conn.getResponseCode());
            InputStream in = r.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (stream && r.statusCode < 300) {
                r.stream = in;
            } else if (in != null) {
                r.body = HttpHelper.readString(in);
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

    /** GET whose body stays open in result.stream; redirects to the content are followed. */
    public static HttpResult download(String url, Map<String, String> headers) {
        return request("GET", url, headers, null, null, true);
    }

    public static HttpResult post(String url, Map<String, String> headers, byte[] body) {
        return request("POST", url, headers, body, null, false);
    }

    public static HttpResult patch(String url, Map<String, String> headers, byte[] body) {
        return request("PATCH", url, headers, body, null, false);
    }

    /** PUT of a streamed body, as an upload session's byte range. */
    public static HttpResult put(String url, Map<String, String> headers, StreamBody body) {
        return request("PUT", url, headers, null, body, false);
    }

    /** DELETE; the status code, or -1 when the server cannot be reached. */
    public static int delete(String url, Map<String, String> headers) {
        return request("DELETE", url, headers, null, null, false).statusCode;
    }
}
