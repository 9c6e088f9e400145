/*
 * Converts between local java.io.File objects, a PropertyMap holding path, size, times and a
 * directory flag, and BaseFile objects built as AdbFile. fromFile and fromFiles fill the map from
 * the file system, and toFile and toFiles read it back, using defaults for missing keys.
 */
package app.files;

import app.vfs.AdbFile;
import app.vfs.BaseFile;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FileInfo extends PropertyMap {
    public FileInfo(String path, long size, int lastModify, boolean isDirectory) {
        putString("path", path);
        putLong("size", size);
        // Only one timestamp is given, so create_time is stored equal to the modify time, both in
        // seconds.
        putInt("modify_time", lastModify);
        putInt("create_time", lastModify);
        putBoolean("is_dir", isDirectory);
    }

    public static BaseFile toFile(PropertyMap info) {
        String path = (String) info.get("path", "");
        String name = PathUtils2.getName(path);
        // size is read through Number, so both a stored Long and the Integer default 0 convert to
        // long.
        long size = ((Number) info.get("size", 0)).longValue();
        int lastModify = (int) info.get("modify_time", 0);
        int createTime = (int) info.get("create_time", 0);
        boolean isDir = (boolean) info.get("is_dir", false);
        return new AdbFile(path, name, size, lastModify, isDir);
    }

    public static List toFiles(PropertyMap[] inf) {
        List<BaseFile> list = new LinkedList<>();
        for (PropertyMap info : inf) {
            BaseFile file = toFile(info);
            list.add(file);
        }
        return list;
    }

    public static PropertyMap fromFile(File file) {
        // lastModified is in milliseconds, and dividing by 1000 gives whole seconds, so 5,999 ms
        // becomes 5.
        return new FileInfo(file.getPath(), file.length(), (int) (file.lastModified() / 1000), file.isDirectory());
    }

    public static PropertyMap[] fromFiles(File[] f) {
        // The result has the same length and order as f, one map per file.
        PropertyMap[] info = new PropertyMap[f.length];
        for (int i = 0; i < f.length; i++) {
            info[i] = fromFile(f[i]);
        }
        return info;
    }
}
