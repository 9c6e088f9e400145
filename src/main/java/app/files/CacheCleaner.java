package app.files;

import android.content.pm.PackageManager;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import app.vfs.BaseFile;

/**
 * File helpers: reading and writing whole files, clearing folders, sizes and disk space, and the
 * names of app backups.
 */
public abstract class CacheCleaner {

    /** Deletes everything inside dir, keeping dir itself. */
    public static void clean(BaseFile dir) throws Exception {
        List<BaseFile> children = dir.list();
        if (children == null) {
            return;
        }
        for (BaseFile child : children) {
            child.delete();
        }
    }

    public static void deleteFile(String path) {
        File f = new File(path);
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    deleteFile(c.getAbsolutePath());
                }
            }
        }
        f.delete();
    }

    public static void ensureDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public static boolean exists(String path) {
        if (path == null) {
            return false;
        }
        if (PathUtils2.isLocalPath(path)) {
            return new File(path).exists();
        }
        BaseFile f = BaseFile.createInstance(path);
        return f != null && f.exists();
    }

    /** path exists and is a folder when isFolder is set, a file otherwise. */
    public static boolean exists(String path, boolean isFolder) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return f.exists() && f.isDirectory() == isFolder;
    }

    // ---- sizes ----

    /** The space len bytes take on disk: rounded up to whole blocks. */
    public static long alignToBlock(long len, long blockSize) {
        if (blockSize <= 0) {
            return len;
        }
        return (len + blockSize - 1) / blockSize * blockSize;
    }

    public static long getBlockSize(String path) {
        try {
            return new StatFs(path).getBlockSizeLong();
        } catch (Exception e) {
            return 4096;
        }
    }

    /** {total bytes, free bytes} of the volume holding file. */
    public static long[] getDiskSpace(File file) {
        try {
            StatFs fs = new StatFs(file.getAbsolutePath());
            return new long[]{fs.getTotalBytes(), fs.getAvailableBytes()};
        } catch (Exception e) {
            return new long[]{file.getTotalSpace(), file.getUsableSpace()};
        }
    }

    public static String formatSize(long size) {
        return ByteCountFormat.formatUnits(size);
    }

    public static String formatSize(Long size) {
        return formatSize(size == null ? 0 : size.longValue());
    }

    /** part of total as a percentage with one decimal, e.g. "12.5%". */
    public static String formatPercent(long part, long total) {
        if (total <= 0) {
            return "0%";
        }
        return String.format(Locale.getDefault(), "%.1f%%", part * 100.0 / total);
    }

    // ---- contents ----

    /** The whole file; null when it can't be read. */
    public static byte[] readBytes(String path) {
        try {
            return readAll(path);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static String readString(File file) throws IOException {
        return new String(readAll(file.getAbsolutePath()), "UTF-8");
    }

    /** Reads in to its end and closes it. */
    public static String readString(InputStream in, String charset) throws IOException {
        try {
            return StreamUtils.readString(in, charset);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    public static void writeBytes(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static void writeString(File file, String text, String charset) throws IOException {
        writeBytes(file, text.getBytes(charset));
    }

    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    // ---- app backups ----

    /** The label with characters a file name can't hold replaced, then the package name. */
    public static String getBackupNamePrefix(PluginRegistry.PluginEntry app) {
        String label = app.label != null ? app.label : app.title;
        String safe = label == null ? "" : label.replaceAll("[/\\\\:*?\"<>|]", "_") + "_";
        return safe + app.packageName;
    }

    /** prefix_version.apk, or .apks for a split app; '/' and ':' in the version become '_'. */
    public static String getBackupFileName(PackageManager pm, PluginRegistry.PluginEntry app) {
        StringBuilder builder = new StringBuilder(getBackupNamePrefix(app));
        builder.append("_");
        String version = app.versionName;
        if (version == null && pm != null) {
            try {
                version = pm.getPackageInfo(app.packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        builder.append(version != null ? version.replaceAll("/", "_").replaceAll(":", "_") : app.versionCode);
        builder.append(app.splitPaths == null ? ".apk" : ".apks");
        return builder.toString();
    }
}
