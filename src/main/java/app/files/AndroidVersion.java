package app.files;

import android.os.Build;

/**
 * The Android version that the app runs on.
 */
public abstract class AndroidVersion {
    public static int sdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
