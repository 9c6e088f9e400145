package app.files;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.AppSettings;
import com.galnono.android.webdav.WebdavConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ftp.FtpServer;
import app.smb.SmbConfig;
import app.vfs.BaseFile;
import usb.UsbStorageManager;

/**
 * Path tests and parts for every path scheme the file system knows.
 *
 * Path forms:
 * local "/dir/file"; servers "ftp://[user@]host[:port]/dir/file" (also sftp, smb, webdav);
 * net disks "netdisk://type/user/dir/file" (type baidu, googleDrive or oneDrive);
 * albums "album://local|audio|video|book/buckets/id[/id]"; media libraries "pic://", "music://",
 * "video://", "book://"; "app://", "apk://", "zip://encodedArchivePath[/entry]", "bookmark://",
 * "history://", "usb://", "workflow://", "content://", "data:"; the storage roots "storage://".
 */
public abstract class PathUtils2 {
    private static final String NETDISK = "netdisk://";
    private static final String[] SERVER_SCHEMES = {"ftp://", "sftp://", "smb://", "webdav://", "webdavs://"};

    /** Collapses repeated slashes and drops a trailing slash, keeping "/" itself. */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replaceAll("(?<!:)/{2,}", "/");
        while (p.length() > 1 && p.endsWith("/") && !p.endsWith("://")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    public static String normalizePath(String path) {
        return normalize(path);
    }

    public static String appendSlash(String path) {
        if (path == null) {
            return "/";
        }
        return path.endsWith("/") ? path : path + "/";
    }

    // ---- scheme tests ----

    private static boolean starts(String path, String prefix) {
        return path != null && path.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean isLocalPath(String path) {
        return path != null && path.startsWith("/");
    }

    public static boolean isLocalFilePath(String path) {
        return isLocalPath(path);
    }

    public static boolean isFtpPath(String path) {
        return starts(path, "ftp://") || starts(path, "sftp://");
    }

    public static boolean isSmbPath(String path) {
        return starts(path, "smb://");
    }

    public static boolean isWebdavPath(String path) {
        return starts(path, "webdav://") || starts(path, "webdavs://");
    }

    public static boolean isNetdiskPath(String path) {
        return starts(path, NETDISK);
    }

    public static boolean isNetDiskPath(String path) {
        return isNetdiskPath(path);
    }

    public static boolean isZipPath(String path) {
        return starts(path, "zip://");
    }

    public static boolean isAppPath(String path) {
        return starts(path, "app://");
    }

    public static boolean isApkPath(String path) {
        return starts(path, "apk://");
    }

    public static boolean isBookPath(String path) {
        return starts(path, "book://");
    }

    public static boolean isMusicPath(String path) {
        return starts(path, "music://");
    }

    public static boolean isPicturePath(String path) {
        return starts(path, "pic://");
    }

    public static boolean isVideoPath(String path) {
        return starts(path, "video://");
    }

    public static boolean isHistoryPath(String path) {
        return starts(path, "history://");
    }

    public static boolean isBookmarkPath(String path) {
        return starts(path, "bookmark://");
    }

    public static boolean isUsbPath(String path) {
        return starts(path, "usb://");
    }

    public static boolean isAdbPath(String path) {
        return starts(path, "adb://");
    }

    public static boolean isWorkflowPath(String path) {
        return starts(path, "workflow://");
    }

    /** The storage-roots folder (StorageRootsFile); localsearchall:// is LocalSearchAllFile's own. */
    public static boolean isStorageRootsPath(String path) {
        return starts(path, "storage://");
    }

    /** The favorites are the bookmarks (bookmark://). */
    public static boolean isFavoritePath(String path) {
        return isBookmarkPath(path);
    }

    /** A local image album: album://local/buckets/... */
    public static boolean isLocalAlbumPath(String path) {
        return starts(path, "album://local/buckets/");
    }

    public static boolean isBucketPath(String path) {
        return isLocalAlbumPath(path);
    }

    /** A music album: album://audio/buckets/... */
    public static boolean isMediaStorePath(String path) {
        return starts(path, "album://audio/buckets/");
    }

    public static boolean isAlbumPath(String path) {
        return isMediaStorePath(path);
    }

    public static boolean isVideoAlbumPath(String path) {
        return starts(path, "album://video/buckets/");
    }

    /** A book album: album://book/buckets/... */
    public static boolean isMediaAlbumPath(String path) {
        return starts(path, "album://book/buckets/");
    }

    public static boolean isBookAlbumUrl(String path) {
        return isMediaAlbumPath(path);
    }

    /** Servers reached through a protocol client, net disks included. */
    public static boolean isRemotePath(String path) {
        if (isNetdiskPath(path)) {
            return true;
        }
        for (String s : SERVER_SCHEMES) {
            if (starts(path, s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkPath(String path) {
        return isRemotePath(path) || FileTypes.isHttpUrl(path);
    }

    public static boolean isCacheablePath(String path) {
        return isRemotePath(path);
    }

    public static boolean isBrowsablePath(String path) {
        return isRemotePath(path) || isZipPath(path) || isUsbPath(path) || isAdbPath(path);
    }

    /** Files shown through a library (media, albums, apps) whose real file is elsewhere. */
    public static boolean isVirtualPath(String path) {
        return isPicturePath(path) || isMusicPath(path) || isVideoPath(path) || isBookPath(path)
                || starts(path, "album://") || isAppPath(path) || isApkPath(path) || isHistoryPath(path)
                || isBookmarkPath(path);
    }

    /** Remote files streamed through the local proxy. */
    public static boolean isProxyPath(String path) {
        return isRemotePath(path) || isUsbPath(path) || isZipPath(path);
    }

    public static boolean isSchemePath(String path) {
        return path != null && path.indexOf("://") > 0;
    }

    public static boolean isArchive(String path) {
        String ext = getExtension(path);
        return ext != null && (ext.equals("zip") || ext.equals("rar") || ext.equals("7z") || ext.equals("tar")
                || ext.equals("gz") || ext.equals("tgz") || ext.equals("bz2") || ext.equals("xz") || ext.equals("jar"));
    }

    public static boolean isFolder(String path) {
        if (path == null) {
            return false;
        }
        if (isLocalPath(path)) {
            return new File(path).isDirectory();
        }
        return path.endsWith("/") || isSchemePath(path) && getName(path).indexOf('.') < 0;
    }

    public static boolean isMedia(String path) {
        return FileTypes.isMediaFile(path);
    }

    public static boolean isMediaFile(String path) {
        return FileTypes.isMediaFile(path);
    }

    /** A media library (pic://, music://, video://, book://) or a local path on shared storage, which the media store indexes. */
    public static boolean isMediaPath(String path) {
        if (!isLocalPath(path)) {
            return isPicturePath(path) || isMusicPath(path) || isVideoPath(path) || isBookPath(path);
        }
        for (String root : getLocalRoots()) {
            if (isUnder(path, root)) {
                return !isUnder(path, root + "/Android/data") && !isUnder(path, root + "/Android/obb");
            }
        }
        return false;
    }

    public static boolean isMediaScanPath(String path) {
        return isMediaPath(path);
    }

    private static boolean isUnder(String path, String root) {
        String p = normalize(path);
        String r = normalize(root);
        if (p == null || r == null) {
            return false;
        }
        return p.equals(r) || p.startsWith(r.endsWith("/") ? r : r + "/");
    }

    public static boolean isValidPath(String path) {
        return path != null && path.length() > 0 && path.indexOf('\0') < 0;
    }

    public static boolean isPathValid(String path) {
        return isValidPath(path);
    }

    /** A bare name without any folder, such as a history entry holding a search text. */
    public static boolean isNameOnlyPath(String path) {
        return path != null && path.indexOf('/') < 0;
    }

    // ---- local storage ----

    private static volatile List<String> roots;
    private static volatile long rootsTime;

    /** The roots of the mounted storage volumes, the primary one first (read again after 5 s). */
    public static List<String> getLocalRoots() {
        List<String> cached = roots;
        if (cached == null || System.currentTimeMillis() - rootsTime > 5000) {
            cached = readLocalRoots();
            roots = cached;
            rootsTime = System.currentTimeMillis();
        }
        return new ArrayList<String>(cached);
    }

    private static List<String> readLocalRoots() {
        List<String> roots = new ArrayList<String>();
        try {
            StorageManager sm = (StorageManager) App.context.getSystemService(Context.STORAGE_SERVICE);
            if (sm != null) {
                for (StorageVolume v : sm.getStorageVolumes()) {
                    File dir = v.getDirectory();
                    if (dir != null && !roots.contains(dir.getAbsolutePath())) {
                        roots.add(dir.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
        }
        String primary = getStoragePath();
        if (primary != null && !roots.contains(primary)) {
            roots.add(0, primary);
        }
        if (AppPaths.sdcardPath != null && !roots.contains(AppPaths.sdcardPath)) {
            roots.add(AppPaths.sdcardPath);
        }
        return roots;
    }

    public static String getStoragePath() {
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception e) {
            return AppPaths.sdcardPath;
        }
    }

    /** The storage volume root that holds path, or null when none does. */
    public static String getVolumePath(String path) {
        if (!isLocalPath(path)) {
            return null;
        }
        String best = null;
        for (String root : getLocalRoots()) {
            if (isUnder(path, root) && (best == null || root.length() > best.length())) {
                best = root;
            }
        }
        return best;
    }

    public static String findMountPoint(String path) {
        String vol = getVolumePath(path);
        return vol != null && normalize(path).equals(normalize(vol)) ? vol : null;
    }

    public static boolean isSameVolume(String a, String b) {
        String va = getVolumePath(a);
        String vb = getVolumePath(b);
        return va != null ? va.equals(vb) : vb == null && isLocalPath(a) && isLocalPath(b);
    }

    /** 0 primary storage, 1 a secondary volume (SD card), 2 another local path, -1 not local. */
    public static int getStorageType(String path) {
        if (!isLocalPath(path)) {
            return -1;
        }
        String vol = getVolumePath(path);
        if (vol == null) {
            return 2;
        }
        String primary = getStoragePath();
        return vol.equals(primary) || vol.equals(AppPaths.sdcardPath) ? 0 : 1;
    }

    /** 0 a local path, 1 a net disk, 2 a server, 3 an archive, 4 any other scheme. */
    public static int getPathType(String path) {
        if (isLocalPath(path)) {
            return 0;
        } else if (isNetdiskPath(path)) {
            return 1;
        } else if (isRemotePath(path)) {
            return 2;
        } else if (isZipPath(path)) {
            return 3;
        }
        return 4;
    }

    public static boolean isSecondaryStoragePath(String path) {
        return getStorageType(path) == 1;
    }

    public static boolean isExternalSdPath(String path) {
        return isSecondaryStoragePath(path);
    }

    /** A local path that is on no storage volume (system folders). */
    public static boolean isNonStoragePath(String path) {
        return getStorageType(path) == 2;
    }

    /** The kernel's virtual file systems (/proc, /sys, /dev), whose entries come and go by themselves. */
    public static boolean isSpecialFs(String path) {
        return isLocalPath(path) && (isUnder(path, "/proc") || isUnder(path, "/sys") || isUnder(path, "/dev"));
    }

    /** Android/data and Android/obb, which Android 11 and later hide from ordinary file access. */
    public static boolean isRestrictedPath(String path) {
        if (!isLocalPath(path) || AndroidVersion.getSdkInt() < 30) {
            return false;
        }
        for (String root : getLocalRoots()) {
            if (isUnder(path, root + "/Android/data") || isUnder(path, root + "/Android/obb")) {
                return !isDirectAccessPath(path);
            }
        }
        return false;
    }

    public static boolean isSlowPath(String path) {
        return isRestrictedPath(path);
    }

    public static boolean isExcludedPath(String path) {
        for (String dir : getIgnoredDirs()) {
            if (isUnder(path, dir)) {
                return true;
            }
        }
        return false;
    }

    /** The app's own folders under Android/data and obb, which it may always read. */
    public static boolean isDirectAccessPath(String path) {
        if (!isLocalPath(path) || App.context == null) {
            return false;
        }
        String pkg = App.context.getPackageName();
        for (String root : getLocalRoots()) {
            if (isUnder(path, root + "/Android/data/" + pkg) || isUnder(path, root + "/Android/obb/" + pkg)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getIgnoredDirs() {
        List<String> dirs = new ArrayList<String>();
        for (String root : getLocalRoots()) {
            dirs.add(root + "/Android/data");
            dirs.add(root + "/Android/obb");
        }
        return dirs;
    }

    public static boolean canSeePermission(String path) {
        return isLocalPath(path) || isFtpPath(path) || isSmbPath(path);
    }

    /** The target of a symbolic link, or null when path is not a link. */
    public static String resolveLink(String path) {
        if (!isLocalPath(path)) {
            return null;
        }
        try {
            File f = new File(path);
            File parent = f.getParentFile();
            File real = parent == null ? f : new File(parent.getCanonicalFile(), f.getName());
            String canonical = real.getCanonicalPath();
            return canonical.equals(real.getAbsolutePath()) ? null : canonical;
        } catch (IOException e) {
            return null;
        }
    }

    /** The /storage/emulated/0 form of a /sdcard path. */
    public static String mapPath(String path) {
        if (path != null && AppPaths.sdcardPath != null && isUnder(path, "/sdcard")) {
            String storage = getStoragePath();
            if (storage != null && !storage.equals("/sdcard")) {
                return storage + path.substring("/sdcard".length());
            }
        }
        return path;
    }

    public static String getLocalPath(String path) {
        if (isLocalPath(path)) {
            return path;
        }
        if (starts(path, "file://")) {
            return Uri.parse(path).getPath();
        }
        return null;
    }

    public static String getAppHomeDir() {
        return AppPaths.appRootDir;
    }

    public static String getAppRoot() {
        return AppPaths.appRootDir;
    }

    public static String getRootDir() {
        return AppPaths.appRootDir;
    }

    public static String getDefaultShotDir() {
        return AppPaths.pictureDir != null ? AppPaths.pictureDir : getStoragePath() + "/Pictures";
    }

    public static List<BaseFile> getLocalStorageFiles(boolean showHidden, boolean includeUsb) {
        List<BaseFile> files = new ArrayList<BaseFile>();
        for (String root : getLocalRoots()) {
            File f = new File(root);
            if (!f.exists() || (!showHidden && f.isHidden())) {
                continue;
            }
            BaseFile bf = BaseFile.createInstance(root);
            if (bf != null && !files.contains(bf)) {
                files.add(bf);
            }
        }
        if (includeUsb) {
            for (String usb : (List<String>) UsbStorageManager.getInstance().getRootPaths()) {
                files.add(BaseFile.createInstance(usb));
            }
        }
        return files;
    }

    /** The saved net disks and servers. */
    public static List<BaseFile> getNetworkFiles() {
        List<BaseFile> files = new ArrayList<BaseFile>();
        List<BaseFile> disks = AppSettings.getInstance().getNetDiskList();
        if (disks != null) {
            files.addAll(disks);
        }
        for (FtpServer s : FtpServer.getAll()) {
            files.add(BaseFile.createInstance(s.url));
        }
        for (SmbConfig s : SmbConfig.getConfigs()) {
            files.add(BaseFile.createInstance(s.url));
        }
        for (WebdavConfig s : WebdavConfig.getConfigs()) {
            files.add(BaseFile.createInstance(s.url));
        }
        return files;
    }

    // ---- names ----

    public static String getName(String path) {
        if (path == null) {
            return null;
        }
        String p = path;
        while (p.length() > 1 && p.endsWith("/") && !p.endsWith("://")) {
            p = p.substring(0, p.length() - 1);
        }
        int scheme = p.indexOf("://");
        int slash = p.lastIndexOf('/');
        if (scheme >= 0 && slash < scheme + 3) {
            return p.substring(scheme + 3);
        }
        if (slash < 0) {
            return p;
        }
        return p.substring(slash + 1);
    }

    public static String getFileName(String path) {
        return getName(path);
    }

    public static String getPathName(String path) {
        String name = getName(path);
        return name == null || name.length() == 0 ? path : name;
    }

    public static String getExtension(String path) {
        String name = getName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getNameWithoutExtension(String path) {
        String name = getName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    public static String removeExtension(String name) {
        return getNameWithoutExtension(name);
    }

    public static String getTitle(String name) {
        return getNameWithoutExtension(name);
    }

    public static String toTitle(String name) {
        return getNameWithoutExtension(name);
    }

    /** Refuses a name that no file system takes. */
    public static void checkName(String name) {
        if (name == null || name.trim().length() == 0 || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\0') >= 0) {
            throw new IllegalArgumentException("invalid file name: " + name);
        }
    }

    /** The parent path; a scheme root ("ftp://host/", "netdisk://baidu/user/") has none (null). */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        String p = path;
        while (p.length() > 1 && p.endsWith("/") && !p.endsWith("://")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.equals("/")) {
            return null;
        }
        int scheme = p.indexOf("://");
        int min = scheme < 0 ? 0 : scheme + 3;
        if (isRemotePath(p)) {
            String root = getServerPath(p);
            if (root == null || p.length() <= root.length()) {
                return null;
            }
            min = root.length();
        }
        int slash = p.lastIndexOf('/');
        if (slash < min) {
            if (scheme >= 0 && p.length() > min) {
                return p.substring(0, min);
            }
            return null;
        }
        if (slash == 0) {
            return "/";
        }
        if (slash == min) {
            return p.substring(0, slash + 1);
        }
        return p.substring(0, slash);
    }

    public static String getParent(String path) {
        return getParentPath(path);
    }

    public static String getParentDir(String path) {
        return getParentPath(path);
    }

    public static boolean isSamePath(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        String na = normalize(a);
        String nb = normalize(b);
        return isLocalPath(na) ? na.equals(nb) || mapPath(na).equals(mapPath(nb)) : na.equalsIgnoreCase(nb);
    }

    /** Rename in place is possible when both lie on the same server or volume. */
    public static boolean supportsRename(String path) {
        return isRemotePath(path) || isLocalPath(path);
    }

    /** Whether src can be renamed into dest, which needs both on the same server or volume. */
    public static boolean canRename(String src, String dest) {
        if (isLocalPath(src) && isLocalPath(dest)) {
            return isSameVolume(src, dest);
        }
        String a = getServerPath(src);
        return a != null && a.equalsIgnoreCase(getServerPath(dest));
    }

    // ---- servers and net disks ----

    /** "ftp", "smb", ... and for a net disk its type ("baidu", "googleDrive", "oneDrive"). */
    public static String getScheme(String path) {
        if (path == null) {
            return null;
        }
        if (isNetdiskPath(path)) {
            return getNetdiskType(path);
        }
        int i = path.indexOf("://");
        if (i > 0) {
            return path.substring(0, i);
        }
        return path.startsWith("/") ? "file" : null;
    }

    public static String getProtocol(String path) {
        return getScheme(path);
    }

    /** "user@host:port" of a server path, the host of an http url. */
    private static String authority(String path) {
        int i = path.indexOf("://");
        if (i < 0) {
            return null;
        }
        int end = path.indexOf('/', i + 3);
        return end < 0 ? path.substring(i + 3) : path.substring(i + 3, end);
    }

    /** The host (without user and port) of a server path or url. */
    public static String getHost(String path) {
        if (path == null) {
            return null;
        }
        if (isNetdiskPath(path)) {
            return getNetdiskType(path);
        }
        String a = authority(path);
        if (a == null) {
            return null;
        }
        int at = a.lastIndexOf('@');
        if (at >= 0) {
            a = a.substring(at + 1);
        }
        if (a.startsWith("[")) {
            int close = a.indexOf(']');
            return close > 0 ? a.substring(1, close) : a;
        }
        int colon = a.indexOf(':');
        return colon >= 0 ? a.substring(0, colon) : a;
    }

    public static String getHostName(String path) {
        return getHost(path);
    }

    /** The server root: "scheme://[user@]host[:port]" or "netdisk://type/user"; null if not remote. */
    public static String getServerPath(String path) {
        if (path == null) {
            return null;
        }
        if (isNetdiskPath(path)) {
            return getNetdiskRootPath(path);
        }
        if (!isRemotePath(path)) {
            return null;
        }
        int i = path.indexOf("://");
        int end = path.indexOf('/', i + 3);
        return end < 0 ? path : path.substring(0, end);
    }

    public static String extractServerPath(String path) {
        return getServerPath(path);
    }

    public static String getServerKey(String path) {
        return getServerPath(path);
    }

    public static String getUrlKey(String path) {
        String s = getServerPath(path);
        return s == null ? path : s.toLowerCase(Locale.ROOT);
    }

    /** The path shown as the root entry of a path chain, with its trailing slash. */
    public static String getRootPath(String path) {
        String s = getServerPath(path);
        if (s == null) {
            int i = path == null ? -1 : path.indexOf("://");
            return i < 0 ? "/" : path.substring(0, i + 3);
        }
        return s + "/";
    }

    public static boolean isServerRoot(String path) {
        String s = getServerPath(path);
        return s != null && "/".equals(getRelativePath(path));
    }

    public static boolean isFtpRootPath(String path) {
        return isFtpPath(path) && isServerRoot(path);
    }

    /** The path on the server or net disk, "/" for its root. */
    public static String getRelativePath(String path) {
        if (path == null) {
            return null;
        }
        String s = getServerPath(path);
        if (s == null) {
            return path;
        }
        String rest = path.length() > s.length() ? path.substring(s.length()) : "";
        return rest.length() == 0 ? "/" : rest;
    }

    public static String getPathWithoutHost(String path) {
        return getRelativePath(path);
    }

    public static String getRemotePath(String path) {
        return getRelativePath(path);
    }

    public static String getInnerPath(String path) {
        return getRelativePath(path);
    }

    public static String getNetdiskPath(String path) {
        return getRelativePath(path);
    }

    /** The user of a server path (before '@') or of a net disk path. */
    public static String getUserName(String path) {
        if (path == null) {
            return null;
        }
        if (isNetdiskPath(path)) {
            return getNetdiskAccount(path);
        }
        String a = authority(path);
        if (a == null) {
            return null;
        }
        int at = a.lastIndexOf('@');
        if (at < 0) {
            return null;
        }
        String user = a.substring(0, at);
        int colon = user.indexOf(':');
        return Uri.decode(colon >= 0 ? user.substring(0, colon) : user);
    }

    public static String getAccountName(String path) {
        return getUserName(path);
    }

    /** The path with its user replaced by name. */
    public static String replaceUserName(String path, String name) {
        if (isNetdiskPath(path)) {
            return buildPath(getNetdiskType(path), name, getNetdiskPath(path));
        }
        int i = path.indexOf("://");
        String a = authority(path);
        if (a == null) {
            return path;
        }
        int at = a.lastIndexOf('@');
        String hostPart = at >= 0 ? a.substring(at + 1) : a;
        int colon = at >= 0 ? a.indexOf(':') : -1;
        String pass = colon >= 0 && colon < at ? a.substring(colon, at) : "";
        return path.substring(0, i + 3) + Uri.encode(name) + pass + "@" + hostPart + path.substring(i + 3 + a.length());
    }

    /** "baidu", "googleDrive" or "oneDrive" of "netdisk://type/user/path"; null if missing. */
    public static String getNetdiskType(String path) {
        if (!isNetdiskPath(path)) {
            return null;
        }
        String rest = path.substring(NETDISK.length());
        int slash = rest.indexOf('/');
        String type = slash < 0 ? rest : rest.substring(0, slash);
        return type.length() == 0 ? null : type;
    }

    public static String getNetdiskAccount(String path) {
        if (getNetdiskType(path) == null) {
            return null;
        }
        String rest = path.substring(NETDISK.length());
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return null;
        }
        rest = rest.substring(slash + 1);
        int end = rest.indexOf('/');
        String user = end < 0 ? rest : rest.substring(0, end);
        return user.length() == 0 ? null : user;
    }

    /** "netdisk://type/user", without a trailing slash. */
    public static String getNetdiskRootPath(String path) {
        String type = getNetdiskType(path);
        if (type == null) {
            return null;
        }
        String user = getNetdiskAccount(path);
        return NETDISK + type + (user == null ? "" : "/" + user);
    }

    /** "netdisk://type/user" followed by path ("/" for the root). */
    public static String buildPath(String type, String user, String path) {
        String p = path == null || path.length() == 0 ? "/" : path;
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        return NETDISK + type + "/" + user + p;
    }

    /** Whether key (a path) lies within the page opened at url: url's path or below it. */
    public static String matchPath(String key, String url) {
        if (key == null || url == null) {
            return null;
        }
        String k = normalize(key);
        String u = normalize(url);
        if (k.equalsIgnoreCase(u)) {
            return u;
        }
        String base = u.endsWith("/") ? u : u + "/";
        return k.regionMatches(true, 0, base, 0, base.length()) ? u : null;
    }

    /** Tags that name an app ("app://package"). */
    public static boolean isAppTag(String tag) {
        return isAppPath(tag);
    }
}
