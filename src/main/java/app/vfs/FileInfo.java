/*
 * Plain holder for an entry's name, size, timestamps and flag bits.
 */
package app.vfs;

public class FileInfo {
    public String name;
    public long size;
    public long lastModified;
    public long lastAccessed;
    public int flags = 0;
}
