package h1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** File access on storage without scoped storage: plain java.io on the path. */
public class LegacyDocumentAccess {

    public static boolean create(String path, boolean dir) {
        File f = new File(path);
        try {
            return dir ? f.mkdir() : f.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean mkdirs(String path) {
        File f = new File(path);
        return f.mkdirs() || f.isDirectory();
    }

    public static boolean delete(String path, boolean dir) {
        File f = new File(path);
        File[] children = dir ? f.listFiles() : null;
        if (children != null) {
            for (File c : children) {
                delete(c.getPath(), c.isDirectory());
            }
        }
        return f.delete();
    }

    public static OutputStream openOutputStream(String path, boolean append) {
        try {
            return new FileOutputStream(path, append);
        } catch (IOException e) {
            return null;
        }
    }
}
