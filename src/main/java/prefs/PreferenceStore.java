package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences kept in named groups: each group is its own SharedPreferences file, so a whole
 * group can be dropped at once.
 */
public class PreferenceStore {
    private final Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    private SharedPreferences group(String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public void clear(String group) {
        group(group).edit().clear().apply();
    }

    public String getString(String group, String key, String def) {
        return group(group).getString(key, def);
    }

    public int getInt(String group, String key, int def) {
        return group(group).getInt(key, def);
    }

    public long getLong(String group, String key, long def) {
        return group(group).getLong(key, def);
    }

    public void putString(String group, String key, String value) {
        group(group).edit().putString(key, value).apply();
    }

    public void putInt(String group, String key, int value) {
        group(group).edit().putInt(key, value).apply();
    }

    public void putLong(String group, String key, long value) {
        group(group).edit().putLong(key, value).apply();
    }
}
