package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnono.android.App;

import app.files.PathUtils2;

/**
 * What the saved FTP, SMB and WebDAV servers share: the preferences that hold their JSON lists and
 * the parts of a server url "scheme://[user[:password]@]host[:port]".
 */
public final class SavedServers {
    static final String PREFS = "remote_servers";

    private SavedServers() {
    }

    /** The preferences holding the server lists, or null before the app has a context. */
    public static SharedPreferences prefs() {
        Context c = App.context;
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** host[:port] of the server url, without the user info. */
    public static String host(String url) {
        String auth = PathUtils2.getServerPath(url).substring(url.indexOf("://") + 3);
        int at = auth.lastIndexOf('@');
        return at < 0 ? auth : auth.substring(at + 1);
    }

    /** The user name of the server url, or null when it has none. */
    public static String user(String url) {
        String auth = PathUtils2.getServerPath(url).substring(url.indexOf("://") + 3);
        int at = auth.lastIndexOf('@');
        if (at < 0) return null;
        String info = auth.substring(0, at);
        int colon = info.indexOf(':');
        return colon < 0 ? info : info.substring(0, colon);
    }
}
