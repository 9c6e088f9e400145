package app.files;

import android.os.Build;
import android.os.Environment;

/**
 * The Android version that the app runs on.
 */
public abstract class AndroidVersion {
    public static int sdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Android 10 and later restrict shared storage to the app's own folders and MediaStore, unless
     * the app keeps legacy storage or, from Android 11, holds all-files access.
     */
    public static boolean isScopedStorage() {
        if (Build.VERSION.SDK_INT < 29 || isLegacyStorage()) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 30) {
            return true;
        }
        try {
            return !Environment.isExternalStorageManager();
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** The app still sees all shared storage (below Android 10, or the legacy opt-out). */
    public static boolean isLegacyStorage() {
        if (Build.VERSION.SDK_INT < 29) {
            return true;
        }
        try {
            return Environment.isExternalStorageLegacy();
        } catch (Throwable e) {
            return false;
        }
    }

    /** Android/data and Android/obb need special access from Android 11 on. */
    public static boolean needsSpecialAccess(String path) {
        return Build.VERSION.SDK_INT >= 30 && PathUtils2.isRestrictedPath(path);
    }

    /** content:// uris can be opened through the ContentResolver from Android 4.4 on. */
    public static boolean supportsContentUri() {
        return Build.VERSION.SDK_INT >= 19;
    }
}
