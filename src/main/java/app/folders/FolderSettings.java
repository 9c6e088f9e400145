package app.folders;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnono.android.App;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.vfs.BaseFile;

/** The folders the user set as video folders (shown first in the video album). The paths are kept in order, in the preferences "video_folders". */
public class FolderSettings {

    private static FolderSettings instance;

    public static synchronized FolderSettings getInstance() {
        if (instance == null) {
            instance = new FolderSettings();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.context.getSharedPreferences("video_folders", Context.MODE_PRIVATE);
    }

    private List<String> paths() {
        List<String> ret = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(prefs().getString("paths", "[]"));
            for (int i = 0; i < a.length(); i++) {
                ret.add(a.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /** Pins path at the end; a path already pinned stays where it is. */
    public synchronized void pin(String path) {
        List<String> l = paths();
        if (!l.contains(path)) {
            l.add(path);
            prefs().edit().putString("paths", new JSONArray(l).toString()).apply();
        }
    }

    public synchronized void unpin(String path) {
        List<String> l = paths();
        if (l.remove(path)) {
            prefs().edit().putString("paths", new JSONArray(l).toString()).apply();
        }
    }

    /** The pinned entries, in pin order; paths no file class opens are left out. */
    public List<BaseFile> getPinnedFiles() {
        List<BaseFile> ret = new ArrayList<>();
        for (String p : paths()) {
            BaseFile f = BaseFile.createInstance(p);
            if (f != null) {
                ret.add(f);
            }
        }
        return ret;
    }

    public List<BaseFile> getFolders() {
        return getPinnedFiles();
    }
}
