package app.files;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** The installed apps, loaded from the package manager. */
public class AppInfoUtils {

    public static class AppInfo {
        public String packageName;
        /** Listed even when it is a system app. */
        public boolean alwaysShow;
        int flags;

        public boolean isSystem() {
            return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
    }

    private static List<AppInfo> apps = new ArrayList<>();

    public static synchronized void loadApps(Context context) {
        List<AppInfo> list = new ArrayList<>();
        for (ApplicationInfo ai : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            AppInfo a = new AppInfo();
            a.packageName = ai.packageName;
            a.flags = ai.flags;
            a.alwaysShow = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            list.add(a);
        }
        apps = list;
    }

    public static synchronized Object getApps() {
        return new ArrayList<>(apps);
    }
}
