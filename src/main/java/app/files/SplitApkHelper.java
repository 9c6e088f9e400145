package app.files;

import android.content.pm.ApplicationInfo;

import com.galnono.android.App;

/** The split APKs an installed app is made of, besides its base APK. */
public class SplitApkHelper {

    public static String[] getSplitPaths(String packageName) {
        try {
            ApplicationInfo ai = App.context.getPackageManager().getApplicationInfo(packageName, 0);
            return ai.splitSourceDirs;
        } catch (Exception e) {
            return null;
        }
    }
}
