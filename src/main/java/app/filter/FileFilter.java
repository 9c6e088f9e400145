package app.filter;

import app.files.FileTypes;
import app.vfs.BaseFile;

/**
 * Picks the entries a listing keeps.
 */
public interface FileFilter {
    /** Everything but hidden entries (names starting with a dot). */
    FileFilter DEFAULT = file -> file.getName() == null || !file.getName().startsWith(".");
    /** Files only, no folders. */
    FileFilter FILES = file -> !file.isDir();
    /** Audio files. */
    FileFilter MUSIC = file -> !file.isDir() && FileTypes.isAudio(file.getAbsolutePath());
    /** Pictures. */
    FileFilter PICTURE = file -> !file.isDir() && FileTypes.isImage(file.getAbsolutePath());
    /** Videos. */
    FileFilter VIDEO = file -> !file.isDir() && FileTypes.isVideo(file.getAbsolutePath());

    boolean accept(BaseFile file);
}
