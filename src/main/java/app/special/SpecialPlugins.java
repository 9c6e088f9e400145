package app.special;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnono.android.App;

import java.util.HashSet;

/** The plug-ins that stay out of the list of hidden ones. Kept in the preferences "special_plugins". */
public class SpecialPlugins {

    private static SharedPreferences prefs() {
        return App.context.getSharedPreferences("special_plugins", Context.MODE_PRIVATE);
    }

    public static boolean isSpecial(String key) {
        return prefs().getStringSet("ids", new HashSet<String>()).contains(key);
    }
}
