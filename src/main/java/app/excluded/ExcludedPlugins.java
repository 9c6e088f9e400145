package app.excluded;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnono.android.App;

import java.util.HashSet;

/** The plug-ins the user took out of the action list. Kept in the preferences "excluded_plugins". */
public class ExcludedPlugins {

    private static SharedPreferences prefs() {
        return App.context.getSharedPreferences("excluded_plugins", Context.MODE_PRIVATE);
    }

    public static boolean isExcluded(String key) {
        return prefs().getStringSet("ids", new HashSet<String>()).contains(key);
    }
}
