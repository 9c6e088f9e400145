package app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnono.android.App;

import java.util.HashSet;
import java.util.Set;

/** The apps the user hid from the app list, by package, class and user. Kept in preferences. */
public class HiddenApps {

    private static SharedPreferences prefs() {
        return App.context.getSharedPreferences("hidden_apps", Context.MODE_PRIVATE);
    }

    private static String key(String packageName, String className, int user) {
        return packageName + "/" + className + "@" + user;
    }

    public static boolean isHidden(String packageName, String className, int user) {
        return prefs().getStringSet("apps", new HashSet<String>()).contains(key(packageName, className, user));
    }

    public static void setHidden(String packageName, String className, int user, boolean hidden) {
        Set<String> s = new HashSet<>(prefs().getStringSet("apps", new HashSet<String>()));
        if (hidden) {
            s.add(key(packageName, className, user));
        } else {
            s.remove(key(packageName, className, user));
        }
        prefs().edit().putStringSet("apps", s).apply();
    }
}
