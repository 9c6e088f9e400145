package app.vfs;

import android.database.DatabaseUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import app.files.PathUtils2;
import app.files.FileOptions;
import media.MediaFileBase;
import nodes.FileNode;

public class ApkFile extends MediaFileBase implements FileNode {
    private BaseFile file = null;
    private boolean directory;
    private String uri = null;
    private String selection = null;
    private String name = null;
    private long size = 0;
    private long modified = 0;

    public static ApkFile fromPath(String path) {
        if(!PathUtils2.isApkPath(path)){
            return null;
        }
        return new ApkFile(path);
    }

    /**
     * Without a backing path no file is wrapped, so size and times stay 0 and streams return null.
     */
    public ApkFile(String _uri) {
        this(_uri, null);
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        // A file that no longer exists counts as deleted. Directories, and the root, which wraps
        // nothing, are refused with false.
        if (file != null) {
            File f = new File(file.getAbsolutePath());
            if (!f.exists())
                return true;

            if (!f.isDirectory())
                return file.delete(callback);
        }
        return false;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public String getLinkTarget() {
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
    public boolean rename(String name) {
        if (file != null) {
            boolean ret = file.rename(name);
            if (ret) {
                // The virtual uri follows the new file name, while size and modification time keep
                // their cached values.
                this.name = PathUtils2.getFileName(name);
                uri = "apk://" + this.name;
            }
            return ret;
        }
        return false;
    }

    @Override
    public void setLastModified(long time) {
        if (file != null) {
            file.setLastModified(time);
            modified = time;
        }
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public long getCreatedTime() {
        if (file != null)
            return file.getCreatedTime();
        return 0;
    }

    @Override
    public long getLastAccessed() {
        if (file != null)
            return file.getLastAccessed();
        return 0;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        if (file != null)
            return file.getInputStream(options);
        return null;
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        if (file != null)
            return file.getOutputStream(options);
        return null;
    }

    public ApkFile(String _uri, String path) {
        // Queries go to the external volume of MediaStore's general files table.
        contentUri = MediaStore.Files.getContentUri("external");
        uri = _uri;

        if (path != null) {
            file = BaseFile.createInstance(path);
            size = file.length();
            modified = file.getLastModified();
        }

        name = PathUtils2.getFileName(uri);
        directory = uri.equals("apk://");
    }

    @Override
    protected String getSelection(String[] projection) {
        // The selection is built once and then reused. SQLite LIKE ignores ASCII case, so "X.APK"
        // matches. "%.apk" has no trailing wildcard and so does not match ".apks", which is why
        // there is a second clause.
        if (selection != null)
            return selection;
        selection = MediaStore.Files.FileColumns.DATA + " like " + DatabaseUtils.sqlEscapeString("%.apk")
                + " or " + MediaStore.Files.FileColumns.DATA + " like " + DatabaseUtils.sqlEscapeString("%.apks");

        return selection;
    }

    @Override
    protected BaseFile createItem(long id, String name, long length, long modified, String path) {
        // The row's own name, size and time are ignored. The child takes its uri from the file
        // name and reads size and time from the wrapped file.
        return new ApkFile("apk://" + PathUtils2.getFileName(path), path);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return uri;
    }

    @Override
    public String getDisplayPath() {
        return uri;
    }

    @Override
    public boolean exists() {
        // The root always exists; an entry exists only while its wrapped file does.
        if (!uri.equals("apk://")) {
            if (file == null || !file.exists())
                return false;
        }
        return true;
    }

    @Override
    public boolean isDir() {
        return directory;
    }

    @Override
    public long length() {
        return size;
    }

    @Override
    public long getLastModified() {
        return modified;
    }

    @Override
    public long getChildId() {
        // When childId holds -1, an id is hashed from the absolute path joined with the uri, so
        // equal paths give equal ids.
        if (childId != -1)
            return childId;

        String path = getAbsolutePath() + uri;
        return path.hashCode();
    }

    @Override
    public String getAbsolutePath() {
        if (file != null)
            return file.getAbsolutePath();
        return getPath();
    }

    @Override
    public boolean isRoot() {
        if ("apk://".equals(uri)) {
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getText() {
        return getAbsolutePath();
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
    }
}
