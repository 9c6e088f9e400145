package app.filetask;

import app.vfs.BaseFile;

public class FileEntry {
    public BaseFile source;
    public String destPath;
    public long size;
    public boolean checked = false;
    public boolean isDir;
    // bytes of this entry already written to the target; a resumed copy starts here
    public long offset = 0;
    // set when an earlier attempt at this entry failed, so the conflict prompt is not shown again
    public boolean retried = false;
    // media files of this entry are handed to the media scanner after the task
    public boolean scanMedia = true;

    /**
     * This form always marks the entry as a directory.
     */
    public FileEntry(BaseFile file, String destPath, long size) {
        this(file, destPath, size, true);
    }

    public FileEntry(BaseFile file, String destPath, long size, boolean isDir) {
        this.source = file;
        this.destPath = destPath;
        this.size = size;
        this.isDir = isDir;
    }
}
