package app.vfs2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.PathUtils2;
import app.files.FileOptions;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;

import app.filter.FileFilter;

import usb.UsbStorageManager;

public class LocalSearchAllFile extends BaseFile {

    @Override
    public String getPath() {
        return "localsearchall://";
    }

    @Override
    public String getName() {
        return "search";
    }

    @Override
    public String getAbsolutePath() {
        return "localsearchall://";
    }

    @Override
    public String getDisplayPath() {
        return "localsearchall://";
    }

    /**
     * The name is fixed as "search", so renaming through this is a no-op.
     */
    @Override
    public void setName(String name) {

    }

    /**
     * The filter and options are ignored. A fresh list is built on each call, with local roots
     * first and then USB roots. Duplicates are not removed.
     */
    @Override
    public List list(FileFilter filter, FileOptions opt) {
        List<String> sources = PathUtils2.getLocalRoots();
        List<BaseFile> files = new ArrayList<>();

        for (String s : sources) {
            files.add(BaseFile.createInstance(s));
        }

        for (String s : (List<String>) UsbStorageManager.getInstance().getRootPaths()) {
            files.add(BaseFile.createInstance(s));
        }

        return files;
    }

    @Override
    public InputStream getInputStream(FileOptions opt) {
        return null;
    }

    @Override
    public OutputStream getOutputStream(FileOptions opt) {
        return null;
    }

    @Override
    public boolean rename(String newName) {
        return false;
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
        return 0;
    }

    @Override
    public void setLastModified(long timeMillis) {

    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public boolean create() {
        return false;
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
    public long length() {
        return 0;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        return false;
    }

    /**
     * Reporting existence and directory status lets callers open and list this as a normal folder.
     */
    @Override
    public boolean exists() {
        return true;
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
    public String internalGetThumbnailUrl() {
        return null;
    }
}
