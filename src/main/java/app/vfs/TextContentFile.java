/*
 * Wraps an in-memory string as a read-only, always-existing file entry keyed by a path string.
 * Reads come from the string's bytes in the platform default charset, and each modifying operation
 * returns false or null, or does nothing.
 */
package app.vfs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.files.FileOptions;
import app.filter.FileFilter;

public class TextContentFile extends BaseFile {
    private String content;
    private String path;

    public TextContentFile(String content, String absolutePath) {
        this.content = content;
        this.path = absolutePath;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        return false;
    }

    @Override
    public boolean exists() {
        // Reports existing regardless of path, since the content lives in memory.
        return true;
    }

    @Override
    public String getAbsolutePath() {
        return path;
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public String getDisplayPath() {
        return getAbsolutePath();
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        try {
            // A null content throws inside getBytes; the catch turns that into a null stream.
            return new ByteArrayInputStream(content.getBytes());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getName() {
        // The whole path serves as the name; no file-name part is extracted.
        return path;
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return null;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
    }

    @Override
    public boolean isDir() {
        return false;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public long length() {
        // Uses the same default-charset encoding as getInputStream, so the length matches the
        // bytes read, e.g. "héllo" is 6 bytes when that charset is UTF-8.
        return content.getBytes().length;
    }

    @Override
    public List list(FileFilter filter, FileOptions options) {
        // No children: listing returns null rather than an empty list.
        return null;
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean mkdirs() {
        return false;
    }

    @Override
    public boolean rename(String newPath) {
        return false;
    }

    @Override
    public void setLastModified(long l) {

    }

    @Override
    public void setName(String fileName) {

    }
}
