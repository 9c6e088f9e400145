package files;

import app.files.PathUtils2;
import app.vfs.BaseFile;

/**
 * Tags that the user puts on files: a file's tags are stored under its url.
 */
public abstract class TagUtils {

    /** The url a file's tags are stored under: its normalized path. */
    public static String toUrl(BaseFile file) {
        return PathUtils2.normalizePath(file.getAbsolutePath());
    }

    public static String getTagKey(BaseFile file) {
        return toUrl(file);
    }

    public static boolean isValidTag(String tag) {
        return tag != null && tag.trim().length() > 0;
    }
}
