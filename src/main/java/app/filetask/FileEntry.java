package app.filetask;

import app.vfs.BaseFile;

public class FileEntry {
    public BaseFile file;
    public String name;
    public long size;
    public boolean checked = false;
    public boolean isDir;

    /**
     * This form always marks the entry as a directory.
     */
    public FileEntry(BaseFile file, String name, long size) {
        this(file, name, size, true);
    }

    public FileEntry(BaseFile file, String name, long size, boolean isDir) {
        this.file = file;
        this.name = name;
        this.size = size;
        this.isDir = isDir;
    }
}
