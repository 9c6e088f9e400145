package app.smb;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.files.PathUtils2;
import app.network.SavedServers;

/**
 * A saved SMB server. Configs are kept as a JSON list under the "smbCfgs" key (the key that
 * RemoteFilePlugin reports to onConfigChanged) and matched to a path by its server part,
 * "smb://[user[:password]@]host[:port]".
 */
public class SmbConfig {
    static final String KEY = "smbCfgs";

    private static List<SmbConfig> configs = null;

    /** The place as the network-place dialog gave it: its server part and the folder it opens. */
    public String url;
    /** The name shown on the server's tile; SmbFile renames it through its root. */
    public String showName;
    public String displayName;

    public SmbConfig(String url, String showName) {
        this.url = url;
        this.showName = this.displayName = showName;
    }

    public static synchronized List<SmbConfig> getConfigs() {
        if (configs != null) return configs;
        configs = new ArrayList<>();
        SharedPreferences sp = SavedServers.prefs();
        if (sp == null) return configs;
        try {
            JSONArray arr = new JSONArray(sp.getString(KEY, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                configs.add(new SmbConfig(o.getString("url"), o.optString("name", null)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configs;
    }

    public static synchronized void saveConfigs(List<SmbConfig> list) {
        configs = list;
        SharedPreferences sp = SavedServers.prefs();
        if (sp == null) return;
        try {
            JSONArray arr = new JSONArray();
            for (SmbConfig c : list) {
                JSONObject o = new JSONObject();
                o.put("url", c.url);
                // showName is what SmbFile.setName writes; displayName follows it
                c.displayName = c.showName;
                o.put("name", c.showName);
                arr.put(o);
            }
            sp.edit().putString(KEY, arr.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SmbConfig getCfg(String path) {
        String key = PathUtils2.getServerPath(path);
        if (key == null) return null;
        for (SmbConfig c : getConfigs()) {
            if (key.equals(PathUtils2.getServerPath(c.url))) return c;
        }
        return null;
    }

    public static SmbConfig get(String path) {
        return getCfg(path);
    }

    public static synchronized void remove(String path) {
        SmbConfig c = getCfg(path);
        if (c == null) return;
        List<SmbConfig> list = getConfigs();
        list.remove(c);
        saveConfigs(list);
    }

    /** host[:port] of this server, without the user info. */
    public String getHost() {
        return SavedServers.host(url);
    }

    public String getUserName() {
        return SavedServers.user(url);
    }
}
