package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

/**
 * Whether the app may read and write shared storage.
 */
public class PermissionChecker {
    public static boolean isGranted(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager()
                    || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Same as isGranted; when not granted, the permission prompt is marked pending. */
    public static boolean checkPermission(Context context) {
        boolean granted = isGranted(context);
        if (!granted) {
            PermissionPrompt.setPending(true);
        }
        return granted;
    }
}
