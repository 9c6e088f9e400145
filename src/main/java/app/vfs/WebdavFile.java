/*
 * A file or folder on a WebDAV server, addressed by its path string, with a local copy of its
 * type, name, size and time. createInstance fills that copy in one of three ways: from the
 * WebdavConfig of a server root, from a FileCacheManager entry, or from defaults worked out from
 * the path. Operations that change the server go through WebdavHelper, then refresh the stored
 * values from WebdavHelper.getFileInfo. exists() also overwrites them with what the server
 * reports. Listing asks WebdavHelper for the children and applies an optional filter.
 */
package app.vfs;

import com.galnono.android.webdav.WebdavConfig;
import com.galnono.android.webdav.WebdavHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.filecache.FileCacheManager;
import app.filecache.FileEntry;
import app.filter.FileFilter;

public class WebdavFile extends HttpOpenableFile {
    private String path;
    private String name;
    private long modifiedTime = 0;
    private long size = 0;
    private boolean dir = false;


    /**
     * Starts with an unset name and default type, size and time; createInstance fills them in
     * afterwards.
     */
    private WebdavFile(String path) {
        super();
        this.path = path;
        this.name = null;
    }

    public static BaseFile createInstance(String p) {
        if (!PathUtils2.isWebdavPath(p))
            return null;

        // Server roots are always directories with no size or time, named by the config's showName
        // when a config exists.
        if (PathUtils2.isServerRoot(p)) {
            WebdavFile f = new WebdavFile(p);
            f.dir = true;
            f.name = PathUtils2.getName(p);
            WebdavConfig wcfg = WebdavConfig.getCfg(p);
            if (wcfg != null) {
                f.name = wcfg.showName;
            }
            f.size = 0;
            f.modifiedTime = 0;
            return f;
        }

        // The cache entry spares a server request; without one, the path string is all that can
        // give the type and name.
        FileEntry entry = FileCacheManager.getInstance().getFile(p);
        if (entry == null) {
            WebdavFile f = new WebdavFile(p);
            f.dir = p.endsWith("/");
            f.name = PathUtils2.getName(p);
            f.size = 0;
            f.modifiedTime = 0;
            return f;
        }
        WebdavFile f = new WebdavFile(p);
        f.dir = (entry.isDir == 1);
        f.name = entry.name;
        // parseReservedContent is empty here, so the cached reserved content has no effect.
        f.parseReservedContent(entry.reservedContent);
        f.size = entry.size;
        f.modifiedTime = entry.modifiedtime;
        return f;
    }

    @Override
    public boolean create() {
        // false asks for a file; mkdir passes true. After success, time and size are refreshed
        // only if the info call returns data.
        boolean b = WebdavHelper.createFile(path, false);
        if (b) {
            WebdavFile f = WebdavHelper.getFileInfo(path);
            dir = false;
            if (f != null) {
                modifiedTime = f.modifiedTime;
                size = f.size;
            }
        }
        return b;
    }

    @Override
    public String createReservedContent() {
        return super.createReservedContent();
    }

    @Override
    public boolean delete(DeleteCallback dc) {
        boolean ret;
        // The stored dir flag picks the helper, so it must match the server; exists() refreshes
        // it.
        if (!dir)
            ret = WebdavHelper.deleteFile(path);
        else
            ret = WebdavHelper.deleteFolder(path);
        if (ret && dc != null)
            dc.onDeleted(this);
        return ret;
    }

    @Override
    public boolean exists() {
        // Apart from answering, this updates type, size and time from the server; a null result
        // leaves them as they were.
        WebdavFile file = WebdavHelper.getFileInfo(path);
        if (file == null)
            return false;
        dir = file.dir;
        size = file.size;
        modifiedTime = file.modifiedTime;
        return true;
    }

    @Override
    public String getAbsolutePath() {
        return path;
    }

    /**
     * No separate creation time is kept, so the modification time stands in here and in
     * getLastAccessed.
     */
    @Override
    public long getCreatedTime() {
        return modifiedTime;
    }

    @Override
    public String getDisplayPath() {
        String s = null;
        try {
            // Joins the configured host with the relative part of the path; without a config, or
            // on any exception, the stored path is shown.
            WebdavConfig wcfg = WebdavConfig.getCfg(path);
            if (wcfg != null)
                s = "webdav://" + wcfg.getHost() + PathUtils2.getRelativePath(path);
            else
                s = path;

        } catch (Exception ex) {
            ex.printStackTrace();
            s = path;
        }

        return s;
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        // An "offset" option resumes reading part-way through; the default is byte 0.
        // getOutputStream reads the same key.
        long offset = 0;
        if (options != null && options.containsKey("offset"))
            offset = options.getLong("offset");
        return WebdavHelper.getInputStream(path, offset);
    }

    @Override
    public long getLastAccessed() {
        return modifiedTime;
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
        return name;
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        long offset = 0;
        if (options != null && options.containsKey("offset"))
            offset = options.getLong("offset");
        return WebdavHelper.getOutputStream(path, offset);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getTypeIcon() {
        // The config's flag chooses between two drawables; with no config, or the flag unset, the
        // general WebDAV icon is used.
        WebdavConfig wcfg = WebdavConfig.getCfg(path);
        if (wcfg != null && wcfg.isYandex)
            return R.drawable.home_yandex;
        return R.drawable.home_webdav;
    }

    @Override
    public String internalGetThumbnailUrl() {
        // The path itself is returned as the thumbnail source.
        return path;
    }

    @Override
    public boolean isDir() {
        return dir;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public long length() {

        // Both branches return the stored size, so folders show the recorded value: 0 for roots
        // and for paths with no cache entry.
        if (!DrawableUtils.isFolderSizeEnabled() && dir)
            return size;
        return size;
    }

    @Override
    public List list() throws StorageException {
        // The no-argument form keeps the base class behaviour; the filtered form further down does
        // the server listing.
        return super.list();
    }

    @Override
    public boolean mkdir() {

        // Asks for a folder (flag true); on success the object becomes a directory, and its time
        // and size are refreshed when info is returned.
        boolean ret = WebdavHelper.createFile(path, true);
        if (ret) {
            if (ret) {
                WebdavFile file = WebdavHelper.getFileInfo(path);
                dir = true;
                if (file != null) {
                    modifiedTime = file.modifiedTime;
                    size = file.size;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean mkdirs() {
        // Calls mkdir, so no missing parent folders are created here.
        return mkdir();
    }

    @Override
    public void parseReservedContent(String c) {
    }

    @Override
    public boolean rename(String newName) {
        // newName is a full path: it goes to the helper as the target, replaces the stored path,
        // and gives the new name through getName.
        boolean b = WebdavHelper.renameFile(getPath(), newName);
        if (b) {
            path = newName;
            name = PathUtils2.getName(newName);
        }
        return b;
    }

    @Override
    public void setLastModified(long l) {
        WebdavHelper.setModifyTime(path, l);
        // Updated even though the helper's result is not checked.
        modifiedTime = l;
    }

    /**
     * Only a server root keeps a new name, through the config showName, saved when it differs.
     */
    @Override
    public void setName(String n) {
        name = n;
        if (PathUtils2.isServerRoot(path)) {
            WebdavConfig wcfg = WebdavConfig.getCfg(path);
            if (wcfg != null && !wcfg.showName.equals(n)) {
                wcfg.showName = n;
                WebdavConfig.saveConfigs(WebdavConfig.getConfigs());
            }
        }
    }

    @Override
    public List list(FileFilter filter, FileOptions options) throws StorageException {
        // The options are not used; a null listing from the helper is returned as null, unlike an
        // empty list of matches.
        List<WebdavFile> list = WebdavHelper.listFile(path);
        if (list == null)
            return null;
        List<WebdavFile> folder = new ArrayList<>();
        try {
            for (WebdavFile f : list) {
                if (filter == null || filter.accept(f))
                    folder.add(f);
            }
            return folder;
        } catch (Exception e) {
            // Only the message of a filter exception is kept in the StorageException.
            throw new StorageException(e.getMessage());
        }
    }


    /**
     * Builds an entry straight from listing values, without any cache or server lookup.
     */
    public WebdavFile(String path, String name, boolean isDirectory, long lastModifyTime, long length) {
        this.path = path;
        this.name = name;
        this.dir = isDirectory;
        this.modifiedTime = lastModifyTime;
        this.size = length;
    }
}
