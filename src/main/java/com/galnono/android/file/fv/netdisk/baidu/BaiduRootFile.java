/*
 * Stands for an account's root folder in the netdisk tree. It is always a directory of zero length
 * with no streams, and its existence, deletion and display name go through the netdisk entries
 * kept in AppSettings under this path.
 */
package com.galnono.android.file.fv.netdisk.baidu;

import com.galnono.android.AppSettings;

import java.io.InputStream;
import java.io.OutputStream;

import app.files.FileOptions;

import app.vfs.DeleteCallback;
import app.vfs.StorageException;

public class BaiduRootFile extends BaiduFile {

    /**
     * Kept only in memory; it starts at 0 and changes only through setLastModified.
     */
    private long lastModified = 0;

    public BaiduRootFile(String path) {
        super(path);
    }

    @Override
    public boolean delete(DeleteCallback callback) throws StorageException {
        // Deleting removes only the saved netdisk entry for this path and reports true.
        AppSettings.get().deleteNetDiskFile(path);
        return true;
    }

    @Override
    public boolean exists() throws StorageException {
        return AppSettings.get().existsNetDiskFile(path);
    }


    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getName() {
        // A name already set on the object takes precedence over the one stored in AppSettings.
        if (name != null) return name;
        return AppSettings.get().getNetDiskFileName(path);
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
        this.lastModified = lastModified;
    }


    @Override
    public InputStream getInputStream(FileOptions options) throws StorageException {
        return null;
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) throws StorageException {
        return null;
    }
}
