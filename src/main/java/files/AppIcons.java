package files;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Icons of installed apps.
 */
public class AppIcons {
    /**
     * Returns the app's launcher icon, or fallback when the package is not installed.
     */
    public static Drawable getIcon(Context context, String packageName, Drawable fallback) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return fallback;
        }
    }
}
