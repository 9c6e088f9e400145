package app.files;

import android.util.Log;

/**
 * The app's log.
 */
public abstract class Logger {
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
