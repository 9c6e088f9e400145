package app.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What the server says about ranged access to a URL: fetch() asks for its first byte. The URL is
 * resumable when the server answers 206 with a full length; start and end then span the whole
 * body.
 */
public class ResumeInfo {
    private final String url;
    public boolean resumable = false;
    public long start = 0;
    public long end = -1;

    public ResumeInfo(String url) {
        this.url = url;
    }

    public Object fetch() {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestProperty("Range", "bytes=0-0");
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (c.getResponseCode() == 206) {
                // Content-Range: bytes 0-0/<total>
                String range = c.getHeaderField("Content-Range");
                if (range != null && range.contains("/") && !range.endsWith("/*")) {
                    long total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
                    start = 0;
                    end = total - 1;
                    resumable = total > 0;
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        return this;
    }
}
