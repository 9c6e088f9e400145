package app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnono.android.App;

import java.util.HashSet;

/** The apps the user put to sleep (stopped in the background). Kept in the preferences "sleep_apps". */
public class SleepApps {

    private static SharedPreferences prefs() {
        return App.context.getSharedPreferences("sleep_apps", Context.MODE_PRIVATE);
    }

    public static boolean isSleeping(String key) {
        return prefs().getStringSet("ids", new HashSet<String>()).contains(key);
    }
}
