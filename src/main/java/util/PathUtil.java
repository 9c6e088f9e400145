package util;

import android.os.Environment;

/** Path strings of local ("/...") and scheme ("x://host/...") locations. */
public class PathUtil {

    /** No doubled or trailing slashes (the scheme's "://" and the root "/" stay). */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        int start = path.indexOf("://");
        String head = start >= 0 ? path.substring(0, start + 3) : "";
        String rest = start >= 0 ? path.substring(start + 3) : path;
        rest = rest.replaceAll("/{2,}", "/");
        if (rest.length() > 1 && rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        return head + rest;
    }

    /** The folder holding path; null at a root. */
    public static String getParentPath(String path) {
        String p = normalizePath(path);
        if (p == null || p.equals("/") || p.equals(getRootPath(p))) {
            return null;
        }
        int i = p.lastIndexOf('/');
        if (i < 0) {
            return null;
        }
        String parent = p.substring(0, i);
        if (parent.isEmpty()) {
            return "/";
        }
        if (parent.endsWith(":/")) {
            return parent + "/";
        }
        return parent;
    }

    /** The root of the volume or server the path is on. */
    public static String getRootPath(String path) {
        if (path == null) {
            return null;
        }
        int start = path.indexOf("://");
        if (start >= 0) {
            int slash = path.indexOf('/', start + 3);
            return slash < 0 ? path + "/" : path.substring(0, slash + 1);
        }
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path.equals(storage) || path.startsWith(storage + "/")) {
            return storage;
        }
        return "/";
    }

    /** True for locations that are not real folders of this device's file system. */
    public static boolean isVirtualPath(String path) {
        return path == null || !path.startsWith("/");
    }
}
