package app.vfs;

import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.galnono.android.AppSettings;
import com.galnono.android.App;

import app.files.CacheCleaner;
import app.files.FileOptions;
import app.files.PluginRegistry;
import app.files.SplitApkHelper;
import app.filter.FileFilter;
import app.manager.HiddenApps;
import app.manager.SleepApps;
import app.vfs2.LocalFile;
import app.vfs2.LocalFileInputStream;

public class AppFile extends BaseFile {
    private PluginRegistry.PluginEntry appInfo = null;
    private String path;
    private boolean root = false;
    /**
     * The status has three values. 0 means no backup was found. 1 means the file named by
     * CacheCleaner.getBackupFileName exists. 2 means only a backup sharing the app's name prefix
     * exists.
     */
    private int status = 0;
    boolean includeSystem = false;
    Intent intent = null;

    protected AppFile(String p) {
        path = p;
        if (p.equalsIgnoreCase("app://")) {
            root = true;
            appInfo = null;
        } else {
            root = false;
            appInfo = PluginRegistry.getEntry(p.substring(6));
            if (appInfo != null) {
                appInfo.splitPaths = SplitApkHelper.getSplitPaths(appInfo.packageName);
            }
        }

    }

    /**
     * The prefix test is case-sensitive, while the constructor detects the root ignoring case.
     */
    public static AppFile fromPath(String p) {
        if (p.startsWith("app://")) {
            return new AppFile(p);
        }
        return null;
    }

    public PluginRegistry.PluginEntry getAppInfo() {
        return appInfo;
    }

    /**
     * Requires appInfo, which the root does not have.
     */
    public String getPackageName() {
        return appInfo.packageName;
    }

    public String[] getSplitPaths() {
        if (appInfo != null)
            return appInfo.splitPaths;
        else
            return null;
    }

    /**
     * An app counts as split only when SplitApkHelper reported split paths for it.
     */
    public boolean isSplitApk() {
        return appInfo != null && appInfo.splitPaths != null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public AppFile(PluginRegistry.PluginEntry appInfo) {
        this.appInfo = appInfo;
        root = false;
        if (appInfo != null) {
            appInfo.splitPaths = SplitApkHelper.getSplitPaths(appInfo.packageName);
        }
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        return false;
    }

    @Override
    public boolean exists() {
        // The root always exists; any other object exists only if its registry entry was found.
        if (root) return true;

        if (appInfo == null) {
            return false;
        }

        return true;
    }

    @Override
    public String getName() {
        if (appInfo != null)
            return appInfo.label;

        return null;
    }

    @Override
    public long getCreatedTime() {
        return getLastModified();
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        if (appInfo != null) {
            // Streams only the base APK, not the split parts.
            return new LocalFileInputStream(new File(appInfo.apkPath), 0);
        }

        return null;
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return null;
    }

    @Override
    public long getLastAccessed() {
        return getLastModified();
    }

    @Override
    public long getLastModified() {
        if (appInfo != null) {
            File f = new File(appInfo.apkPath);
            // The APK's modification time also serves as the created and accessed time.
            // File.lastModified gives 0 when the file is missing.
            return f.lastModified();
        }
        return 0;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getPath() {
        if (appInfo != null)
            return "app://" + appInfo.getId();
        else
            return path;

    }

    @Override
    public String internalGetThumbnailUrl() {
        return getPath();
    }

    @Override
    public boolean isDir() {
        return root;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public long length() {
        if (appInfo != null) {
            File f = new File(appInfo.apkPath);
            // Size is the base APK plus every split part. An app with a 10 MB base and two 2 MB
            // splits reports 14 MB.
            long len = f.length();
            String[] splitPaths = appInfo.splitPaths;
            if (splitPaths == null)
                return len;

            for (String s : splitPaths) {
                f = new File(s);
                len += f.length();
            }

            return len;
        }
        return 0;
    }

    @Override
    public List<BaseFile> list() {
        return list(null);
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean mkdirs() {
        return false;
    }

    @Override
    public boolean rename(String name) {
        return false;
    }

    @Override
    public void setLastModified(long time) {

    }

    @Override
    public void setName(String name) {

    }

    @Override
    public String getAbsolutePath() {
        if (appInfo != null)
            return appInfo.apkPath;

        return null;
    }

    @Override
    public String getDisplayPath() {
        return getAbsolutePath();
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is identity, so two objects for the same app are not equal.
        return this == o;
    }

    private void addIfAccepted(ArrayList<BaseFile> files, BaseFile f, FileFilter filter) {
        if (filter != null) {
            if (!filter.accept(f))
                return;
        }
        files.add(f);
    }

    @Override
    public List<BaseFile> list(FileFilter filter) {
        try {
            // Backup status is computed for the installed-app listings only
            boolean checkBackup = root;
            ArrayList<BaseFile> ret = new ArrayList<>();
            if (root) {
                // Loads the registry before reading from it. With an intent, only apps answering
                // it are listed; otherwise all entries are.
                PluginRegistry.load(App.context);
                List<PluginRegistry.PluginEntry> entries = null;
                if (intent != null) {
                    entries = PluginRegistry.queryByIntent(App.context, intent, 0);
                } else
                    entries = PluginRegistry.getAll();

                for (PluginRegistry.PluginEntry item : entries) {
                    // An app is kept if it is marked always shown, if system apps were requested,
                    // or if it is not a system app.
                    if (item.alwaysShow || includeSystem || !item.isSystemApp())
                        addIfAccepted(ret, new AppFile(item), filter);
                }
            } else if ("app://system".equals(path)) {
                PluginRegistry.load(App.context);
                for (PluginRegistry.PluginEntry item : PluginRegistry.getAll()) {
                    if (item.isSystemApp()) {
                        addIfAccepted(ret, new AppFile(item), filter);
                    }
                }
                checkBackup = true;
            } else if ("app://backed".equals(path)) {
                // Backup archives are returned as the local files themselves, tagged "backup_apk",
                // not as AppFile objects, and they get no backup status.
                List<BaseFile> backupFiles = LocalFile.fromPath(AppSettings.getInstance().getAppBackupDir()).list();
                if (backupFiles != null) {
                    for (BaseFile file : backupFiles) {
                        if (file.getAbsolutePath().endsWith(".apk") || file.getAbsolutePath().endsWith(".apks")) {
                            file.putExtra("backup_apk", true);
                            addIfAccepted(ret, file, filter);
                        }
                    }
                }
            } else if ("app://hidden".equals(path)) {
                PluginRegistry.load(App.context);
                for (PluginRegistry.PluginEntry item : PluginRegistry.getAll()) {
                    if (HiddenApps.isHidden(item.packageName, item.className, 0)) {
                        addIfAccepted(ret, new AppFile(item), filter);
                    }
                }
                checkBackup = true;
            } else if ("app://frozen".equals(path)) {
                // Frozen apps are read straight from the registry, with no load call first.
                for (PluginRegistry.PluginEntry item : PluginRegistry.getFrozen()) {
                    addIfAccepted(ret, new AppFile(item), filter);
                }
                checkBackup = true;
            } else if ("app://sleep".equals(path)) {
                PluginRegistry.load(App.context);
                for (PluginRegistry.PluginEntry item : PluginRegistry.getAll()) {
                    if (SleepApps.isSleeping(item.packageName)) {
                        addIfAccepted(ret, new AppFile(item), filter);
                    }
                }
                checkBackup = true;
            }

            // Each branch that sets checkBackup adds only AppFile objects, which keeps the cast
            // below valid.
            if (checkBackup && ret.size() > 0) {
                List<BaseFile> backupFiles = LocalFile.fromPath(AppSettings.getInstance().getAppBackupDir()).list();
                PackageManager pm = App.context.getPackageManager();
                for (BaseFile item : ret) {
                    AppFile f = (AppFile) item;
                    // A file with the exact expected backup name gives status 1 and skips the
                    // prefix scan.
                    if (LocalFile.fromPath(AppSettings.getInstance().getAppBackupDir() + "/" +
                            CacheCleaner.getBackupFileName(pm, f.appInfo)).exists()) {
                        f.status = 1;
                        continue;
                    }

                    if (backupFiles != null) {
                        String prefix = CacheCleaner.getBackupNamePrefix(f.appInfo);
                        // Otherwise, any .apk or .apks file whose name starts with the app's
                        // backup prefix gives status 2. Apps matching neither keep 0.
                        for (BaseFile file : backupFiles) {
                            if (file.getName().endsWith(".apk") || file.getName().endsWith(".apks")) {
                                if (file.getName().startsWith(prefix)) {
                                    f.status = 2;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return ret;
        } catch (Throwable t) {
            // The throwable propagates unchanged. Writing throw satisfies the compiler, since
            // sneakyThrow never returns normally.
            throw sneakyThrow(t);
        }
    }

    @Override
    public List<BaseFile> list(FileFilter filter, FileOptions options) {
        // Clearing first stops values from an earlier call leaking in when options is null.
        // Clearing afterwards leaves later list(filter) calls with the defaults.
        includeSystem = false;
        intent = null;
        if (options != null) {
            includeSystem = options.getBoolean("includeSysApp");
            intent = (Intent) options.get("appByIntent");
        }
        List<BaseFile> ret = list(filter);
        includeSystem = false;
        intent = null;
        return ret;
    }

    public String backupFileName(String dir) {
        // Builds the name as prefix, underscore, version, then extension. A versionName of
        // "1.2/beta" becomes "1.2_beta", and without a versionName the numeric versionCode is
        // used. Split apps get ".apks" and others ".apk". Requires appInfo.
        StringBuilder builder = new StringBuilder(CacheCleaner.getBackupNamePrefix(appInfo));
        builder.append("_");
        if (appInfo.versionName != null) {
            builder.append(appInfo.versionName.replaceAll("/", "_").replaceAll(":", "_"));
        } else {
            builder.append(appInfo.versionCode);
        }
        if (appInfo.splitPaths == null) {
            builder.append(".apk");
        } else {
            builder.append(".apks");
        }
        return dir + "/" + builder.toString();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
