package app.optional;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnono.android.App;

import java.util.HashSet;

/** The plug-ins that need something the device may lack (shown only when unavailable ones are). Kept in the preferences "optional_plugins". */
public class OptionalPlugins {

    private static SharedPreferences prefs() {
        return App.context.getSharedPreferences("optional_plugins", Context.MODE_PRIVATE);
    }

    public static boolean isOptional(String key) {
        return prefs().getStringSet("ids", new HashSet<String>()).contains(key);
    }
}
