package com.galnono.android.adb;

/*
 * STAND-IN for the adb daemon: the app reaches Android/data and Android/obb through an adb shell
 * on the device ("privileged mode"). There is no adb daemon here, so this stand-in does what the
 * shell would do, on the same paths of this machine's file system.
 */

import com.galnono.android.AppPaths;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.FileOps;
import app.vfs.AdbFile;
import app.vfs.BaseFile;

public class AdbUtils {

    /** True for paths under Android/data or Android/obb, which only the shell may open. */
    public static boolean isAdbPath(String path) {
        if (path == null) {
            return false;
        }
        return under(path, AppPaths.androidDataDir) || under(path, AppPaths.obbDir);
    }

    private static boolean under(String path, String dir) {
        if (dir == null) {
            return false;
        }
        String d = dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
        return path.equals(d) || path.startsWith(d + "/");
    }

    private static AdbFile toAdbFile(File f) {
        String p = f.getAbsolutePath();
        return new AdbFile(f.isDirectory() ? p + "/" : p, f.getName(), f.isDirectory() ? 0 : f.length(),
                (int) (f.lastModified() / 1000), f.isDirectory());
    }

    private static File file(String path) {
        return new File(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
    }

    public static BaseFile getFile(String path) {
        File f = file(path);
        return f.exists() ? toAdbFile(f) : null;
    }

    public static List<BaseFile> listFiles(String path) {
        File[] fs = file(path).listFiles();
        if (fs == null) {
            return null;
        }
        List<BaseFile> ret = new ArrayList<>();
        for (File f : fs) {
            ret.add(toAdbFile(f));
        }
        return ret;
    }

    public static boolean createFile(String path, boolean dir) {
        return FileOps.createEntry(path, dir);
    }

    public static boolean deleteFile(String path, Object callback) {
        return deleteTree(file(path));
    }

    private static boolean deleteTree(File f) {
        File[] fs = f.listFiles();
        if (fs != null) {
            for (File c : fs) {
                deleteTree(c);
            }
        }
        return f.delete();
    }

    public static boolean renameFile(String path, String newPath) {
        return FileOps.rename(path, newPath);
    }

    public static InputStream openInputStream(String path) {
        return FileOps.openInputStream(path);
    }

    public static OutputStream openOutputStream(String path) {
        return FileOps.openOutputStream(path);
    }
}
