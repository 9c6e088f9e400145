package app.files;

import android.app.ActivityManager;
import android.content.Context;

import com.galnono.android.App;

/**
 * Facts about the device.
 */
public abstract class DeviceInfo {
    public static boolean isLowRam() {
        ActivityManager am = (ActivityManager) App.context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
