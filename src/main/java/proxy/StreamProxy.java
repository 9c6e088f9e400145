package proxy;

import android.net.Uri;

/**
 * The app's local stream proxy, through which files on servers, USB storage and archives are read
 * over HTTP by players and the image loader.
 */
public class StreamProxy {
    /**
     * The URL at which the proxy server (host:port) serves path; thumbnail asks for the file's
     * thumbnail instead of its content.
     */
    public static String toProxyUrl(String path, String server, boolean thumbnail) {
        return "http://" + server + "/" + Uri.encode(path) + (thumbnail ? "?thumbnail=1" : "");
    }
}
