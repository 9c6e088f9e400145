/*
 * Represents a OneDrive account root as a folder, whose existence, name and removal are kept in
 * AppSettings under its fullPath. Content methods return null or 0, and the modified time is held
 * only in this object.
 */
package onedrive;

import com.galnono.android.AppSettings;

import java.io.InputStream;
import java.io.OutputStream;

import app.files.FileOptions;

import app.vfs.DeleteCallback;

public class RootFolder extends OneDriveFile {

    private long modifiedTime = 0;

    public RootFolder(String userName) {
        super(userName);
    }

    @Override
    public boolean delete(DeleteCallback deleteCallback) {
        // Only the stored root entry is removed, with no request to the drive, and the call
        // reports success.
        AppSettings.getInstance().removeRoot(this.fullPath);
        return true;
    }

    @Override
    public boolean exists() {
        return AppSettings.getInstance().hasRoot(this.fullPath);
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        return null;
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public long getLastModified() {
        return modifiedTime;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getName() {
        // A custom name set on the node wins over the name stored with the root.
        if (this.customName != null)
            return this.customName;
        return AppSettings.getInstance().getRootName(this.fullPath);
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return null;
    }

    @Override
    public boolean isDir() {
        return true;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public void setLastModified(long lastModified) {
        modifiedTime = lastModified;
    }
}
