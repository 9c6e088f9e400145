package com.galnono.android.file.fv.netdisk;

import com.galnono.android.AppSettings;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.files.FileOptions;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.NetdiskFile;

import app.filter.FileFilter;

public class NetDiskRoot extends NetdiskFile {
    @Override
    public boolean rename(String newName) {
        return false;
    }

    @Override
    public boolean isPagingSuppported() {
        return false;
    }

    @Override
    public List list(FileFilter filter, FileOptions options) {

        // The filter and options are ignored; the result is the saved list from AppSettings as it
        // stands.
        return AppSettings.getInstance().getNetDiskList();
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        // Returns no streams because the root has no content of its own, only account entries
        // below it.
        return null;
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
    public String internalGetThumbnailUrl() {
        return null;
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public String getPath() {
        // Both path getters return the same scheme-only path, and getDisplayPath reuses the
        // absolute one.
        return "netdisk://";
    }

    @Override
    public String getAbsolutePath() {
        return "netdisk://";
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public int getTypeIcon() {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public void setLastModified(long lastModified) {

    }

    @Override
    public long getCreatedTime() {
        return 0;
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
    public boolean delete(DeleteCallback callback) {
        return false;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public boolean copy(BaseFile dest) {
        return false;
    }

    @Override
    public String getDisplayPath() {
        return getAbsolutePath();
    }
}
