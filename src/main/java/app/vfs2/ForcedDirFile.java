/*
 * A LocalFile that can be forced to report itself as a directory whatever is on disk, and that
 * answers link-target existence checks with its own exists(). Instances come only from
 * fromLocalPath, which returns null for paths that aren't local.
 */
package app.vfs2;

import app.files.PathUtils2;

import app.vfs.FileItem;
import app.vfs.StorageException;

public class ForcedDirFile extends LocalFile implements FileItem.LinkChecker {

    boolean forcedDir = false;

    private ForcedDirFile(String path) {
        super(path);
    }

    public static ForcedDirFile fromLocalPath(String path) {
        if (!PathUtils2.isLocalPath(path)) {
            return null;
        }
        return new ForcedDirFile(path);
    }

    public void setForcedDir(boolean forcedDir) {
        this.forcedDir = forcedDir;
    }

    @Override
    public boolean isDir() {
        // When the flag is off, the answer comes from the filesystem through LocalFile.
        if (forcedDir) return true;
        return super.isDir();
    }

    @Override
    public boolean isLinkedFileExists() {
        try {
            return exists();
        } catch (StorageException e) {
            // a target that cannot be checked is treated as existing
            return true;
        }
    }
}
