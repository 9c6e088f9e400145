package app.files;

import android.util.Base64;

import com.galnono.android.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Downloads one http(s) URL, or decodes one base64 data: URL, into a file on a thread of its own
 * and reports through its Callback. Without a destination path the file is named from the
 * Content-Disposition header or the URL and placed in the download folder; the chosen path is
 * reported through onMessage. A non-2xx answer ends in onError with "code message".
 */
public class HttpDownloader {

    public interface Callback {
        void onConnected(Object downloader);

        void onUpdate(Object downloader, long requested, long downloaded);

        void onMessage(String msg);

        void onComplete(Object downloader);

        void onError(Object downloader, Throwable error);
    }

    private final String url;
    private final boolean allowResume;
    private String destPath;
    private String savedPath;
    private String refUrl;
    private String userAgent;
    private byte[] bodyBytes;
    private boolean serverResume;
    private long rangeStart = -1;
    private long rangeEnd = -1;
    private volatile boolean running;
    private volatile boolean cancelled;
    private Callback callback;
    private HttpURLConnection connection;

    public HttpDownloader(String url, boolean allowResume) {
        this.url = url;
        this.allowResume = allowResume;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public void setSupportsResume(boolean supportsResume) {
        this.serverResume = supportsResume;
    }

    public boolean supportsResume() {
        return serverResume;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRange(long start, long end) {
        rangeStart = start;
        rangeEnd = end;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public String getSavedPath() {
        return savedPath != null ? savedPath : destPath;
    }

    public void start() {
        running = true;
        cancelled = false;
        new Thread("http-download") {
            @Override
            public void run() {
                try {
                    if (url.startsWith("data:")) {
                        saveDataUrl();
                    } else {
                        download();
                    }
                } catch (Throwable e) {
                    if (callback != null) {
                        callback.onError(HttpDownloader.this, e);
                    }
                } finally {
                    close();
                }
            }
        }.start();
    }

    /**
     * Stops the transfer and removes what was written.
     */
    public void cancel() {
        cancelled = true;
        running = false;
        String path = getSavedPath();
        if (path != null) {
            new File(path).delete();
        }
    }

    public void close() {
        HttpURLConnection c = connection;
        connection = null;
        if (c != null) {
            c.disconnect();
        }
    }

    private File target(String suggestedName) {
        if (destPath != null) {
            savedPath = destPath;
        } else {
            String dir = AppSettings.getInstance().getDownloadPath();
            savedPath = (dir.endsWith("/") ? dir : dir + "/") + suggestedName;
            if (callback != null) {
                callback.onMessage(savedPath);
            }
        }
        File f = new File(savedPath);
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return f;
    }

    private void saveDataUrl() throws IOException {
        int comma = url.indexOf(',');
        byte[] data = Base64.decode(url.substring(comma + 1), Base64.DEFAULT);
        String mime = url.substring(5, url.indexOf(';') > 0 ? url.indexOf(';') : comma);
        String ext = mime.contains("/") ? mime.substring(mime.indexOf('/') + 1) : "bin";
        File f = target("data_" + System.currentTimeMillis() + "." + ext);
        if (callback != null) {
            callback.onConnected(this);
        }
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        if (callback != null) {
            callback.onUpdate(this, data.length, data.length);
            callback.onComplete(this);
        }
    }

    private static String nameFrom(String disposition, String url) throws IOException {
        if (disposition != null) {
            int i = disposition.indexOf("filename=");
            if (i >= 0) {
                String n = disposition.substring(i + 9).trim();
                int semi = n.indexOf(';');
                if (semi >= 0) {
                    n = n.substring(0, semi);
                }
                n = n.replace("\"", "").trim();
                if (!n.isEmpty()) {
                    return new File(n).getName();
                }
            }
        }
        String path = new URL(url).getPath();
        String n = path.substring(path.lastIndexOf('/') + 1);
        return n.isEmpty() ? "download_" + System.currentTimeMillis() : URLDecoder.decode(n, "UTF-8");
    }

    private void download() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(http.HttpUtils.rewrite(url)).openConnection();
        connection = c;
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        if (userAgent != null) {
            c.setRequestProperty("User-Agent", userAgent);
        }
        if (refUrl != null) {
            c.setRequestProperty("Referer", refUrl);
        }
        long offset = 0;
        if (rangeStart >= 0) {
            offset = rangeStart;
            c.setRequestProperty("Range", "bytes=" + rangeStart + "-" + (rangeEnd >= 0 ? String.valueOf(rangeEnd) : ""));
        } else if (allowResume && serverResume && destPath != null && new File(destPath).length() > 0) {
            offset = new File(destPath).length();
            c.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        if (bodyBytes != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(bodyBytes.length);
            try (OutputStream body = c.getOutputStream()) {
                body.write(bodyBytes);
            }
        }
        int code = c.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException(code + " " + c.getResponseMessage());
        }
        serverResume = code == 206 || "bytes".equalsIgnoreCase(c.getHeaderField("Accept-Ranges"));
        if (code != 206) {
            offset = 0;
        }
        if (callback != null) {
            callback.onConnected(this);
        }
        long length = c.getContentLengthLong();
        long requested = length >= 0 ? offset + length : -1;
        File f = target(nameFrom(c.getHeaderField("Content-Disposition"), url));
        long done = offset;
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(f, offset > 0)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                if (!running) {
                    break;
                }
                out.write(buf, 0, n);
                done += n;
                if (callback != null) {
                    callback.onUpdate(this, requested, done);
                }
            }
        }
        if (!running) {
            if (!cancelled && callback != null) {
                callback.onError(this, new IOException("stopped"));
            }
            return;
        }
        if (requested >= 0 && done < requested) {
            throw new IOException("connection closed at " + done + " of " + requested + " bytes");
        }
        if (callback != null) {
            callback.onComplete(this);
        }
    }
}
