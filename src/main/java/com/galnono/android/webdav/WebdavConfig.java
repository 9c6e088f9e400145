package com.galnono.android.webdav;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.files.PathUtils2;
import app.network.SavedServers;

/**
 * A saved WebDAV server: its place "webdav[s]://[user[:password]@]host[:port]/folder", the name
 * shown for it and whether it is a Yandex disk. Kept as a JSON list under "webdavCfgs" (the key
 * RemoteFilePlugin reports to the controller) and matched to a path by that server part.
 */
public class WebdavConfig {
    static final String KEY = "webdavCfgs";

    private static List<WebdavConfig> configs;

    public String url;
    public String showName;
    public boolean isYandex;

    public WebdavConfig(String url, String showName, boolean isYandex) {
        this.url = url;
        this.showName = showName;
        this.isYandex = isYandex;
    }

    /** host[:port], without the user info. */
    public String getHost() {
        return SavedServers.host(url);
    }

    /** The user name of the server part, or null when it has none. */
    public String getUser() {
        return SavedServers.user(url);
    }

    public static synchronized List<WebdavConfig> getConfigs() {
        if (configs != null) return configs;
        configs = new ArrayList<>();
        SharedPreferences sp = SavedServers.prefs();
        if (sp == null) return configs;
        try {
            JSONArray arr = new JSONArray(sp.getString(KEY, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                configs.add(new WebdavConfig(o.getString("url"), o.optString("name", null), o.optBoolean("yandex", false)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configs;
    }

    public static synchronized void saveConfigs(List<WebdavConfig> list) {
        configs = list;
        SharedPreferences sp = SavedServers.prefs();
        if (sp == null) return;
        try {
            JSONArray arr = new JSONArray();
            for (WebdavConfig c : list) {
                JSONObject o = new JSONObject();
                o.put("url", c.url);
                o.put("name", c.showName);
                o.put("yandex", c.isYandex);
                arr.put(o);
            }
            sp.edit().putString(KEY, arr.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The config whose server part the path has, or null. */
    public static WebdavConfig getCfg(String path) {
        String key = PathUtils2.getServerPath(path);
        if (key == null) return null;
        for (WebdavConfig c : getConfigs()) {
            if (key.equals(PathUtils2.getServerPath(c.url))) return c;
        }
        return null;
    }

    public static synchronized void removeCfg(String path) {
        WebdavConfig c = getCfg(path);
        if (c != null) {
            List<WebdavConfig> list = getConfigs();
            list.remove(c);
            saveConfigs(list);
        }
    }
}
