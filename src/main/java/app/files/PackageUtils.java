package app.files;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.galnono.android.App;

/**
 * Installed packages and APK files.
 */
public abstract class PackageUtils {

    /** The package inside an APK file; null when it can't be read. */
    public static PackageInfo getArchiveInfo(String path) {
        PackageInfo info = App.context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
        }
        return info;
    }

    /** The package of an "app://package[,class]" path or of an APK file. */
    public static PackageInfo getPackageInfo(String path) {
        if (PathUtils2.isAppPath(path)) {
            String id = path.substring("app://".length());
            int comma = id.indexOf(',');
            try {
                return App.context.getPackageManager().getPackageInfo(comma < 0 ? id : id.substring(0, comma), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return getArchiveInfo(path);
    }

    /** The installed version code; -1 when the package is not installed. */
    public static long getVersionCode(PackageManager pm, String packageName) {
        try {
            return pm.getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The icon of the activity, or of the app when className is null; null if not installed. */
    public static Drawable loadAppIcon(Context context, String packageName, String className) {
        PackageManager pm = context.getPackageManager();
        try {
            if (className != null) {
                return pm.getActivityIcon(new ComponentName(packageName, className));
            }
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
