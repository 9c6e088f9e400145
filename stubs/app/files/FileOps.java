package app.files;

/*
 * STAND-IN for the root shell: on a rooted device these operations run as root through "su"
 * (stat, ls, mkdir, rm, mv, cat). There is no root shell here, so this stand-in does the same
 * operations on this machine's file system with the rights the process has, and builds the
 * stat entries (app.vfs.LocalFile) from what java.nio reports.
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.LocalFile;

public class FileOps {

    private static File file(String path) {
        return new File(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
    }

    public static LocalFile statFile(String path) {
        return statFile(path, true);
    }

    /** The stat entry of path, or null when it does not exist. followLinks: stat the target. */
    public static LocalFile statFile(String path, boolean followLinks) {
        Path p = file(path).toPath();
        try {
            LinkOption[] opts = followLinks ? new LinkOption[0] : new LinkOption[]{LinkOption.NOFOLLOW_LINKS};
            PosixFileAttributes a = Files.readAttributes(p, PosixFileAttributes.class, opts);
            boolean link = Files.isSymbolicLink(p);
            char type = a.isDirectory() ? (link ? 'e' : 'd') : (link ? 'l' : '-');
            String perm = type + PosixFilePermissions.toString(a.permissions());
            int uid = (Integer) Files.getAttribute(p, "unix:uid", opts);
            int gid = (Integer) Files.getAttribute(p, "unix:gid", opts);
            String name = p.getFileName() == null ? "/" : p.getFileName().toString();
            return new LocalFile(file(path).getPath(), name, a.isDirectory() ? 0 : a.size(), perm,
                    (int) (a.lastModifiedTime().toMillis() / 1000), uid, gid);
        } catch (Exception e) {
            return null;
        }
    }

    public static LocalFile getFileInfo(String path) {
        return statFile(path, true);
    }

    public static boolean exists(String path) {
        return statFile(path, false) != null;
    }

    public static List<BaseFile> listEntries(String path) {
        File[] fs = file(path).listFiles();
        if (fs == null) {
            return null;
        }
        List<BaseFile> ret = new ArrayList<>();
        for (File f : fs) {
            LocalFile l = statFile(f.getPath(), false);
            if (l != null) {
                ret.add(l);
            }
        }
        return ret;
    }

    public static boolean createEntry(String path, boolean dir) {
        File f = file(path);
        try {
            return dir ? f.mkdir() : f.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean create(String path, boolean dir) {
        return createEntry(path, dir);
    }

    /** Deletes path and, for a folder, all inside it; the callback hears of each file deleted. */
    public static boolean delete(String path, DeleteCallback callback) {
        File f = file(path);
        File[] fs = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
        if (fs != null) {
            for (File c : fs) {
                delete(c.getPath(), callback);
            }
        }
        boolean ok = f.delete();
        if (ok && callback != null) {
            callback.onDeleted(new LocalFile(f.getPath(), f.getName(), 0, "-", 0, -1, -1));
        }
        return ok;
    }

    public static boolean deleteEntry(String path, DeleteCallback callback) {
        return delete(path, callback);
    }

    public static boolean rename(String path, String newPath) {
        return file(path).renameTo(file(newPath));
    }

    public static boolean renameEntry(String path, String newPath) {
        return rename(path, newPath);
    }

    public static InputStream openInputStream(String path) {
        try {
            return new FileInputStream(file(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static OutputStream openOutputStream(String path) {
        try {
            return new FileOutputStream(file(path));
        } catch (IOException e) {
            return null;
        }
    }
}
