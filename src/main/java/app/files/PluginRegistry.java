package app.files;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galnono.android.App;
import com.galnono.android.AppPaths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The installed apps: their launchable activities, the apps that open a file, and how often each
 * was used from here.
 */
public abstract class PluginRegistry {
    private static final String USE_PREFS = "app_use_counts";
    private static final List<PluginEntry> entries = new ArrayList<PluginEntry>();

    /** One activity of an installed app. */
    public static class PluginEntry {
        public String packageName;
        public String className;
        public String label;
        public String title;
        /** The package name, shown as the app's name on its property page. */
        public String name;
        public String[] splitPaths;
        public String apkPath;
        public boolean alwaysShow;
        public String versionName;
        public String versionCode;
        /** How many times the app was opened from here. */
        public int tag;
        /** An icon from elsewhere than the app itself; null for installed apps. */
        public String iconUrl;
        /** The uri of the app's own icon, "app://package,class". */
        public String icon;
        int flags;
        long installTime;

        public String getId() {
            return className == null ? packageName : packageName + "," + className;
        }

        /** "package,class", the form the app-icon loader reads after "app://". */
        public String getIconUri() {
            return getId();
        }

        public long getKey() {
            return installTime;
        }

        public boolean isSystemApp() {
            return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
    }

    /**
     * An app that can take an intent: its package and class, the action to use, an extra and
     * whether it is the app's own ("Y") internal viewer.
     */
    public static class ResolverInfo {
        public String internal;
        public String packageName;
        public String className;
        public String action;
        public String extra;

        public ResolverInfo(String internal, String packageName, String className, String action, String extra) {
            this.internal = internal;
            this.packageName = packageName;
            this.className = className;
            this.action = action;
            this.extra = extra;
        }
    }

    private static PluginEntry toEntry(PackageManager pm, ResolveInfo ri) {
        PluginEntry e = toEntry(pm, ri.activityInfo.applicationInfo);
        e.className = ri.activityInfo.name;
        CharSequence label = ri.loadLabel(pm);
        if (label != null) {
            e.label = e.title = label.toString();
        }
        e.icon = "app://" + e.getIconUri();
        return e;
    }

    private static PluginEntry toEntry(PackageManager pm, ApplicationInfo ai) {
        PluginEntry e = new PluginEntry();
        e.packageName = e.name = ai.packageName;
        CharSequence label = ai.loadLabel(pm);
        e.label = e.title = label == null ? ai.packageName : label.toString();
        e.apkPath = ai.sourceDir;
        e.splitPaths = ai.splitSourceDirs;
        e.flags = ai.flags;
        e.alwaysShow = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        try {
            PackageInfo pi = pm.getPackageInfo(ai.packageName, 0);
            e.versionName = pi.versionName;
            e.versionCode = String.valueOf(pi.getLongVersionCode());
            e.installTime = pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        e.tag = useCount(e.packageName, null);
        e.icon = "app://" + e.getIconUri();
        return e;
    }

    /** Reads the launchable activities of all installed apps. */
    public static void load(Context context) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<PluginEntry> list = queryByIntent(context, main, 0);
        synchronized (entries) {
            entries.clear();
            entries.addAll(list);
        }
    }

    private static void ensureLoaded() {
        synchronized (entries) {
            if (!entries.isEmpty()) {
                return;
            }
        }
        load(App.context);
    }

    public static List<PluginEntry> getAll() {
        synchronized (entries) {
            return new ArrayList<PluginEntry>(entries);
        }
    }

    public static List<PluginEntry> queryByIntent(Context context, Intent intent, int flags) {
        PackageManager pm = context.getPackageManager();
        List<PluginEntry> list = new ArrayList<PluginEntry>();
        for (ResolveInfo ri : pm.queryIntentActivities(intent, flags)) {
            list.add(toEntry(pm, ri));
        }
        return list;
    }

    /** An app by "package" or "package,class"; null when it is not installed. */
    public static PluginEntry getEntry(String id) {
        if (id == null) {
            return null;
        }
        ensureLoaded();
        String pkg = id;
        String cls = null;
        int comma = id.indexOf(',');
        if (comma >= 0) {
            pkg = id.substring(0, comma);
            cls = id.substring(comma + 1);
        }
        for (PluginEntry e : getAll()) {
            if (e.packageName.equals(pkg) && (cls == null || cls.equals(e.className))) {
                return e;
            }
        }
        try {
            PackageManager pm = App.context.getPackageManager();
            PluginEntry e = toEntry(pm, pm.getApplicationInfo(pkg, 0));
            e.className = cls;
            return e;
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    /** Installed apps that are disabled. */
    public static List<PluginEntry> getFrozen() {
        PackageManager pm = App.context.getPackageManager();
        List<PluginEntry> list = new ArrayList<PluginEntry>();
        for (ApplicationInfo ai : pm.getInstalledApplications(PackageManager.MATCH_DISABLED_COMPONENTS)) {
            if (!ai.enabled) {
                list.add(toEntry(pm, ai));
            }
        }
        return list;
    }

    /** The installed apps of this app's family (AppPaths.galnoNoPackages). */
    public static List<PluginEntry> listPlugins() {
        List<PluginEntry> list = new ArrayList<PluginEntry>();
        for (String pkg : AppPaths.galnoNoPackages) {
            PluginEntry e = getEntry(pkg);
            if (e != null) {
                list.add(e);
            }
        }
        return list;
    }

    public static boolean isValidPackage(String packageName) {
        try {
            App.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The apps that handle intent (the launchable ones when intent is null), most used first when
     * sortByUse is set. System apps are left out unless includeSystem is set or they are flagged
     * alwaysShow, and excludePackage is left out. includeHidden adds the disabled apps.
     */
    public static List<PluginEntry> getEntries(Intent intent, boolean includeHidden, String excludePackage,
                                               boolean includeSystem, boolean sortByUse, boolean reload, boolean labelsOnly) {
        if (reload) {
            load(App.context);
        }
        List<PluginEntry> source;
        if (intent == null) {
            ensureLoaded();
            source = getAll();
        } else {
            source = queryByIntent(App.context, intent, 0);
        }
        if (includeHidden) {
            source.addAll(getFrozen());
        }
        List<PluginEntry> list = new ArrayList<PluginEntry>();
        for (PluginEntry e : source) {
            if (excludePackage != null && excludePackage.equals(e.packageName)) {
                continue;
            }
            if (!includeSystem && e.isSystemApp() && !e.alwaysShow) {
                continue;
            }
            if (labelsOnly && e.label == null) {
                continue;
            }
            list.add(e);
        }
        if (sortByUse) {
            Collections.sort(list, new Comparator<PluginEntry>() {
                @Override
                public int compare(PluginEntry a, PluginEntry b) {
                    return b.tag - a.tag;
                }
            });
        }
        return list;
    }

    public static List<PluginEntry> getActions(Intent intent, boolean includeHidden, String excludePackage,
                                               boolean includeSystem, boolean sortByUse, boolean reload, boolean labelsOnly) {
        return getEntries(intent, includeHidden, excludePackage, includeSystem, sortByUse, reload, labelsOnly);
    }

    /** keyword is in the app's label or package name, ignoring case. */
    public static boolean matches(PluginEntry entry, String keyword) {
        if (entry == null || keyword == null) {
            return false;
        }
        String k = keyword.toLowerCase(Locale.ROOT);
        return (entry.label != null && entry.label.toLowerCase(Locale.ROOT).contains(k))
                || (entry.packageName != null && entry.packageName.toLowerCase(Locale.ROOT).contains(k));
    }

    /** An intent to view the file named name (at data when given), typed by its name. */
    public static Intent createIntent(Uri data, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = FileTypes.getMimeType(name);
        if (data != null) {
            intent.setDataAndType(data, type);
        } else {
            intent.setType(type);
        }
        return intent;
    }

    /** The app set as default for intent; null when the user hasn't chosen one. */
    public static ResolverInfo getDefaultApp(Context context, Intent intent) {
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri == null || ri.activityInfo == null || "android".equals(ri.activityInfo.packageName)) {
            return null;
        }
        String pkg = ri.activityInfo.packageName;
        return new ResolverInfo(pkg.equals(context.getPackageName()) ? "Y" : "N", pkg, ri.activityInfo.name, intent.getAction(), null);
    }

    /** Counts one more use of the app; addFlag 0 counts nothing. */
    public static void recordUse(String packageName, String className, int addFlag) {
        if (addFlag == 0 || App.context == null) {
            return;
        }
        SharedPreferences sp = App.context.getSharedPreferences(USE_PREFS, Context.MODE_PRIVATE);
        String key = packageName + "," + className;
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).putInt(packageName, sp.getInt(packageName, 0) + 1).apply();
        for (PluginEntry e : getAll()) {
            if (e.packageName.equals(packageName)) {
                e.tag = useCount(packageName, null);
            }
        }
    }

    private static int useCount(String packageName, String className) {
        if (App.context == null) {
            return 0;
        }
        SharedPreferences sp = App.context.getSharedPreferences(USE_PREFS, Context.MODE_PRIVATE);
        return sp.getInt(className == null ? packageName : packageName + "," + className, 0);
    }
}
