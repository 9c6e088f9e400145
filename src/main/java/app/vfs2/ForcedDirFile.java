package app.vfs2;

import app.files.PathUtils2;

import app.vfs.FileItem;
import app.vfs.StorageException;

public class ForcedDirFile extends LocalFile implements FileItem.LinkChecker {

    boolean forcedDir = false;

    private ForcedDirFile(String str) {
        super(str);
    }

    /**
     * Returns null for any path PathUtils2 does not accept as local, so callers must check for
     * null.
     */
    public static ForcedDirFile fromPath2(String str) {
        if (!PathUtils2.isLocalPath(str)) {
            return null;
        }
        return new ForcedDirFile(str);
    }

    public void setForcedDir(boolean b) {
        forcedDir = b;
    }

    @Override
    public boolean isDir() {
        // When forcedDir is set this reports a directory even for a plain or missing file;
        // otherwise the file system decides.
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
