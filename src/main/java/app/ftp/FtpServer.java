package app.ftp;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.files.PathUtils2;
import app.network.SavedServers;

/**
 * A saved FTP or SFTP server. Servers are kept as a JSON list under the "ftpCfgs" key (the key
 * that RemoteFilePlugin reports to onConfigChanged) and matched to a path by its server part,
 * "ftp://[user[:password]@]host[:port]".
 */
public class FtpServer {
    static final String KEY = "ftpCfgs";
    public static final int TYPE_FTP = 0;
    public static final int TYPE_SFTP = 3;

    private static List<FtpServer> servers = null;

    /** The place as the network-place dialog gave it: its server part and the folder it opens. */
    public String url;
    public String name;
    public int type;

    public FtpServer(String url, String name, int type) {
        this.url = url;
        this.name = name;
        this.type = type;
    }

    public static synchronized List<FtpServer> getAll() {
        if (servers != null) return servers;
        servers = new ArrayList<>();
        SharedPreferences sp = SavedServers.prefs();
        if (sp == null) return servers;
        try {
            JSONArray arr = new JSONArray(sp.getString(KEY, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                servers.add(new FtpServer(o.getString("url"), o.optString("name", null), o.optInt("type", TYPE_FTP)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return servers;
    }

    public static synchronized void save(List<FtpServer> list) {
        servers = list;
        SharedPreferences sp = SavedServers.prefs();
        if (sp == null) return;
        try {
            JSONArray arr = new JSONArray();
            for (FtpServer f : list) {
                JSONObject o = new JSONObject();
                o.put("url", f.url);
                o.put("name", f.name);
                o.put("type", f.type);
                arr.put(o);
            }
            sp.edit().putString(KEY, arr.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FtpServer fromPath(String path) {
        String key = PathUtils2.getServerPath(path);
        if (key == null) return null;
        for (FtpServer f : getAll()) {
            if (key.equals(PathUtils2.getServerPath(f.url))) return f;
        }
        return null;
    }

    public static boolean isSftp(String path) {
        if (path == null) return false;
        if (path.startsWith("sftp://")) return true;
        FtpServer f = fromPath(path);
        return f != null && f.type == TYPE_SFTP;
    }

    /** host[:port] of this server, without the user info. */
    public String getHost() {
        return SavedServers.host(url);
    }
}
