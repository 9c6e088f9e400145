package app.files;

import android.content.Context;
import android.os.PowerManager;

import com.galnono.android.App;

/**
 * Keeps the CPU awake while file operations run, so a copy does not stall when the screen turns
 * off. Sessions nest: the wake lock is held from the first begin() to the matching last end().
 */
public class FileOpSession {
    private static PowerManager.WakeLock wakeLock;
    private static int depth = 0;

    public static synchronized void begin() {
        if (depth++ == 0) {
            PowerManager pm = (PowerManager) App.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "galnono:fileop");
            wakeLock.acquire();
        }
    }

    public static synchronized void end() {
        if (depth > 0 && --depth == 0 && wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
