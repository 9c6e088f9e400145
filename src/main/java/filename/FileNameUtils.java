package filename;

import app.vfs.BaseFile;

/**
 * File-name helpers for targets that already exist.
 */
public class FileNameUtils {

    /**
     * Returns path itself when nothing exists there, otherwise the first free form of
     * "name (2).ext", "name (3).ext", ... in the same folder.
     */
    public static String makeUnique(String path) {
        if (!BaseFile.createInstance(path).exists()) {
            return path;
        }
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int slash = trimmed.lastIndexOf('/');
        String parent = trimmed.substring(0, slash + 1);
        String name = trimmed.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 2; ; i++) {
            String candidate = parent + base + " (" + i + ")" + ext;
            if (!BaseFile.createInstance(candidate).exists()) {
                return candidate;
            }
        }
    }
}
