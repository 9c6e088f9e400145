package app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnono.android.App;

import java.util.HashSet;
import java.util.Set;

/** The apps the user put to sleep (stopped in the background). Kept in the preferences "sleep_apps". */
public class SleepApps {

    private static SharedPreferences prefs() {
        return App.context.getSharedPreferences("sleep_apps", Context.MODE_PRIVATE);
    }

    public static boolean isSleeping(String key) {
        return prefs().getStringSet("ids", new HashSet<String>()).contains(key);
    }

    public static void set(String key, boolean on) {
        Set<String> s = new HashSet<>(prefs().getStringSet("ids", new HashSet<String>()));
        if (on) {
            s.add(key);
        } else {
            s.remove(key);
        }
        prefs().edit().putStringSet("ids", s).apply();
    }
}
