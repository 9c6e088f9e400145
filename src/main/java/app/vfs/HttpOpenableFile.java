/*
 * Base for entries reporting HTTP openability: true only for a non-null absolute path that is an
 * HTTP URL or media file.
 */
package app.vfs;

import app.files.FileTypes;

public abstract class HttpOpenableFile extends BaseFile {
    public abstract int getTypeIcon();

    public boolean canHttpOpen() {
        String path = getAbsolutePath();
        if (path == null) {
            return false;
        }
        return FileTypes.isHttpUrl(path) || FileTypes.isMediaFile(path);
    }
}
