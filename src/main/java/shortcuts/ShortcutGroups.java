package shortcuts;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnono.android.App;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Named groups of shortcut paths, kept as JSON lists in the "shortcut_groups" preferences.
 */
public class ShortcutGroups {
    static SharedPreferences prefs() {
        return App.context.getSharedPreferences("shortcut_groups", Context.MODE_PRIVATE);
    }

    /** The paths of the group named name, or null when there is none. */
    public static List<String> find(String name) {
        String json = prefs().getString(name, null);
        if (json == null) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) {
                paths.add(a.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    public static void save(String name, List<String> paths) {
        prefs().edit().putString(name, new JSONArray(paths).toString()).apply();
    }
}
