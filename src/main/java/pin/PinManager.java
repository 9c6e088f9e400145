package pin;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnono.android.App;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.vfs.BaseFile;

/**
 * The files and folders pinned to the top of the media lists. The paths are kept in order, in the
 * preferences "pins". The other pin lists keep theirs the same way, each in its own preferences.
 */
public class PinManager {

    private static PinManager instance;
    private final String prefsName;

    protected PinManager(String prefsName) {
        this.prefsName = prefsName;
    }

    public static synchronized PinManager getInstance() {
        if (instance == null) {
            instance = new PinManager("pins");
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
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

    public List<BaseFile> getPinnedList() {
        return getPinnedFiles();
    }
}
