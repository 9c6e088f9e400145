package app.vfs;

import android.net.Uri;

import com.galnono.android.AppPaths;
import com.galnono.android.utils.NativeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.Logger;
import app.files.PathUtils2;
import app.filter.FileFilter;

public class ZipFile extends BaseFile {
    private boolean directory = false;
    private long lastModified = 0;
    public long unpackSize = 0;
    public boolean encrypted = false;
    private long size = 0;

    private File zipFile;
    private int fd;

    private String entryPath;
    private String fileName = null;

    private String encoding;
    private String password;

    public static String parseZipPath(String path) {
        if (!PathUtils2.isZipPath(path)) {
            return null;
        }
        String zippath = path.substring(6);
        if (DrawableUtils.isEmpty(zippath)) {
            return null;
        }
        int t = zippath.indexOf("/");
        if (t > 0) {
            return Uri.decode(zippath.substring(0, t));
        }
        return Uri.decode(zippath);
    }

    public static String buildZipUri(String path) {
        return "zip://" + Uri.encode(path);
    }

    public static ZipFile open(String path, String password, String encoding) throws StorageException {
        if (!PathUtils2.isZipPath(path)) {
            return null;
        }
        String zippath = parseZipPath(path);
        // Searching from index 6 skips the prefix, so in the example above the entry path is
        // "dir/x.txt". With no slash, it stays null and the archive root is opened.
        int t = path.indexOf("/", 6);
        String entryPath = null;
        if (t > 0) {
            entryPath = path.substring(t + 1);
        }

        // A negative result is a native error code and becomes a StorageException carrying that
        // code.
        int fd = NativeUtils.openCompressFile(zippath, password, encoding);
        if (fd < 0) {
            Logger.debug("EEE", "open zip file failed, error:" + fd);
            throw new StorageException("" + fd);
        }

        ZipFile zipFile = new ZipFile(new File(zippath), fd, entryPath, password, encoding);
        // Size and encryption are read on a best-effort basis; any failure leaves 0 and false.
        try {
            zipFile.unpackSize = NativeUtils.getCompressFileSize(fd);
            zipFile.encrypted = NativeUtils.compressFileEncrypted(fd) != 0;
        } catch (Throwable e) {

        }
        Logger.debug("EEE", "open zip file, unpack size:" + zipFile.unpackSize + ", encryped:" + zipFile.encrypted);
        return zipFile;
    }

    public static String[] getCompressTypes() {
        return NativeUtils.getSupportedTypes();
    }

    public String getEntryPath() {
        return entryPath;
    }

    private ZipFile(final File zipFile, final int fd, final String entryPath, final String password, final String encoding) {
        this.zipFile = zipFile;
        this.fd = fd;
        this.entryPath = entryPath;
        this.password = password;
        this.encoding = encoding;

        // An empty entry path means the archive root, which is treated as a directory with no
        // name.
        if (DrawableUtils.isEmpty(entryPath)) {
            this.directory = true;
            this.fileName = null;
            return;
        }

        String dir = null;
        // Splits "dir/x.txt" into the parent "dir" and the name "x.txt". A top-level name, or one
        // whose only slash is at index 0, keeps the whole entry path as its name and scans the
        // root.
        final int t = entryPath.lastIndexOf("/");
        if (t > 0) {
            dir = entryPath.substring(0, t);
            this.fileName = entryPath.substring(t + 1);
        } else {
            this.fileName = entryPath;
        }

        // Scans the parent's entries and copies attributes from the one whose name matches. If
        // none matches, the entry stays a file with size and time 0.
        NativeUtils.listCompressFileEntries(fd, dir, new NativeUtils.CompressEntryCallback() {

            @Override
            public void onEntry(String name, boolean directory, long size, long lastModifiedTime) {
                if (name.equals(fileName)) {
                    ZipFile.this.directory = directory;
                    lastModified = lastModifiedTime;
                    ZipFile.this.size = size;
                }
            }
        });

    }

    /**
     * Used by list, which already knows each child's attributes, so no scan is needed.
     */
    private ZipFile(final File zipFile, final int fd, final String entryPath, boolean directory, long size, long lastModified, final String fileName, String password, String encoding) {
        this.zipFile = zipFile;
        this.fd = fd;
        this.fileName = fileName;
        this.entryPath = entryPath;
        this.directory = directory;
        this.size = size;
        this.lastModified = lastModified;
        this.encoding = encoding;
        this.password = password;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public boolean exists() {
        return true;
    }

    public void setEncoding(String e) {
        this.encoding = e;
        // Stores the encoding and also applies it to the native handle, which the children from
        // list share.
        NativeUtils.setCompressFileEncoding(fd, e);
    }

    @Override
    public String getAbsolutePath() {
        return getPath();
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
    public InputStream getInputStream(FileOptions option) {
        if (directory) {
            return null;
        }
        // Extracts just this entry into a new directory, named after the current time, under
        // tmpDir, then opens the extracted copy. A negative extraction result or a missing output
        // file gives null.
        List<String> files = new ArrayList<>();
        files.add(entryPath);
        String tmpPath = AppPaths.tmpDir + "/" + System.currentTimeMillis();
        DrawableUtils.prepareTempDir();
        int ret = NativeUtils.extractFiles(fd, tmpPath, files, new NativeUtils.ProgressCallback() {
            @Override
            public int onProgress(long finished, long total) {
                return 0;
            }
        });
        if (ret < 0) {
            return null;
        }
        try {
            return new FileInputStream(tmpPath + "/" + entryPath);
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
        return lastModified;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getName() {
        return fileName;
    }

    @Override
    public OutputStream getOutputStream(FileOptions option) {
        return null;
    }

    @Override
    public String getPath() {
        return "zip://" + Uri.encode(zipFile.getAbsolutePath()) + (DrawableUtils.isEmpty(entryPath) ? "" : "/" + entryPath);
    }

    @Override
    public String getPermission() {
        if (directory) {
            return "drwxr_xr_x"; //android默认目录权限
        } else {
            return "_rw_r__r__";// 文件默认权限
        }
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
    }

    @Override
    public boolean isDir() {
        return directory;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public long length() {
        return size;
    }

    @Override
    public List<BaseFile> list(final FileFilter fileFilter, FileOptions option) {
        final List<BaseFile> result = new LinkedList<BaseFile>();
        NativeUtils.listCompressFileEntries(fd, this.entryPath, new NativeUtils.CompressEntryCallback() {
            @Override
            public void onEntry(String name, boolean directory, long size, long lastModifiedTime) {
                // A child's path joins its name to this entry with "/", or is the bare name at the
                // root, which is the form the constructor splits.
                String path = DrawableUtils.isEmpty(entryPath) ? name : entryPath + "/" + name;

                // Children reuse this fd instead of opening the archive again, so they depend on
                // that handle staying open.
                ZipFile zipFile = new ZipFile(ZipFile.this.zipFile, fd, path, directory, size, lastModifiedTime, name, password, encoding);
                if (fileFilter == null || fileFilter.accept(zipFile))
                    result.add(zipFile);
            }
        });

        return result;
    }

    @Override
    public boolean delete(DeleteCallback deleteCallback) {
        return false;
    }

    @Override
    public List<BaseFile> list() {
        return list(null, null);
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
    public void setLastModified(long lastModified) {

    }

    @Override
    public void setName(String string) {

    }

    @Override
    public void setPermission(String permission) {

    }

    public void close() {
        Logger.debug("EEE", "close zip file:" + zipFile.getAbsolutePath() + ", fd:" + fd);
        // The handle is shared with every child made by list, so closing it here ends it for them
        // too; only this object's fd becomes -1.
        NativeUtils.closeCompressFile(fd);
        fd = -1;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getPassword() {
        return password;
    }

    public int getFd() {
        return fd;
    }

    public File getZipFile() {
        return zipFile;
    }
}
