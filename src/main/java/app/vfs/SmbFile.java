/*
 * A file or folder on an SMB share, addressed by its path string, with a local copy of its type,
 * name, size and time. createInstance fills that copy from one of three sources. A server root
 * takes the display name saved in its SmbConfig. Other paths use the FileCacheManager entry when
 * there is one, and otherwise take defaults worked out from the path. Operations that change the
 * share go through SmbHelper, then refresh the stored values from SmbHelper.getFileInfo. The
 * stored values can therefore be stale until exists, create or mkdir runs.
 */
package app.vfs;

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
import app.smb.SmbConfig;
import app.smb.SmbHelper;

public class SmbFile extends HttpOpenableFile {
    /**
     * Chooses between the file and folder helpers in delete, so it must match the remote entry.
     */
    private boolean dir = false;
    private String path;
    /**
     * Shown name; for a server root it is the configured showName rather than the last path
     * segment.
     */
    private String name = null;
    private long modifiedTime = 0;
    private long size = 0;

    private SmbFile(String path) {
        this.path = path;
    }

    public static BaseFile createInstance(String p) {
        if (!PathUtils2.isSmbPath(p))
            return null;

        // Server roots are always directories with no size or time; a saved config's showName
        // replaces the name taken from the path.
        if (PathUtils2.isServerRoot(p)) {
            SmbFile f = new SmbFile(p);
            f.dir = true;
            f.name = PathUtils2.getName(p);
            SmbConfig config = SmbConfig.getCfg(p);
            if (config != null) {
                f.name = config.showName;
            }
            f.size = 0;
            f.modifiedTime = 0;
            return f;
        }

        // The cache entry avoids a network call; without one, only the path itself can give the
        // type and name.
        FileEntry entry = FileCacheManager.getInstance().getFile(p);
        if (entry == null) {
            SmbFile f = new SmbFile(p);
            f.dir = p.endsWith("/");
            f.name = PathUtils2.getName(p);
            f.size = 0;
            f.modifiedTime = 0;
            return f;
        }
        SmbFile f = new SmbFile(p);
        f.dir = (entry.isDir == 1);
        f.name = entry.name;
        // parseReservedContent is empty in this class, so the cached reserved content has no
        // effect here.
        f.parseReservedContent(entry.reservedContent);
        f.size = entry.size;
        f.modifiedTime = entry.modifiedtime;
        return f;
    }

    @Override
    public boolean create() {
        // The false flag asks for a file; mkdir passes true for a folder.
        boolean b = SmbHelper.createFile(path, false);
        if (b) {
            // Refreshes size and time after creation; if the info call returns null, the previous
            // values stay.
            SmbFile f = SmbHelper.getFileInfo(path);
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
        // Relies on the stored dir flag; calling exists() first brings it in line with the share.
        if (!dir)
            ret = SmbHelper.deleteFile(path);
        else
            ret = SmbHelper.deleteFolder(path);
        if (ret && dc != null)
            dc.onDeleted(this);
        return ret;
    }

    @Override
    public boolean exists() {
        // Besides answering, this overwrites the stored type, size and time with what the share
        // reports. A null result leaves them unchanged.
        SmbFile file = SmbHelper.getFileInfo(path);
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
     * The share's creation time is not kept, so the modification time is reported here and from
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
            SmbConfig config = SmbConfig.getCfg(path);
            if (config != null) {
                // Rebuilds the path from the config's host and the relative part; any exception
                // while doing so falls back to the stored path.
                s = "smb://" + config.getHost() + PathUtils2.getRelativePath(path);
            } else {
                s = path;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            s = path;
        }

        return s;
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        // An "offset" option starts the read part-way through the file; without it, reading starts
        // at byte 0.
        long offset = 0;
        if (options != null && options.containsKey("offset"))
            offset = options.getLong("offset");
        return SmbHelper.getInputStream(path, offset);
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
        // The same "offset" option sets where writing starts in the remote file.
        if (options != null && options.containsKey("offset"))
            offset = options.getLong("offset");
        return SmbHelper.getOutputStream(path, offset);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getTypeIcon() {
        return R.drawable.home_smb;
    }

    @Override
    public String internalGetThumbnailUrl() {
        // The SMB path itself is handed on as the thumbnail source.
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

        // Both branches return the stored size, so folders report whatever size was recorded: 0
        // for roots and for paths with no cache entry.
        if (!DrawableUtils.isFolderSizeEnabled() && dir)
            return size;
        return size;
    }

    @Override
    public List list(FileFilter filter, FileOptions options) throws StorageException {
        List<SmbFile> list = SmbHelper.listFile(path);
        // A null from the helper is passed on as null, while a successful listing with no matches
        // gives an empty list.
        if (list == null)
            return null;
        List<SmbFile> retList = new ArrayList<>();
        try {
            for (SmbFile f : list) {
                // A null filter accepts every child.
                if (filter == null || filter.accept(f))
                    retList.add(f);
            }
            return retList;
        } catch (Exception e) {
            // Only the message of a filter exception is kept in the StorageException.
            throw new StorageException(e.getMessage());
        }
    }

    @Override
    public boolean mkdir() {

        // Creates a folder (flag true) and, on success, marks this object as a directory before
        // refreshing its time and size.
        boolean ret = SmbHelper.createFile(path, true);
        if (ret) {
            if (ret) {
                SmbFile file = SmbHelper.getFileInfo(path);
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
        // Calls mkdir, so this method itself creates no missing parent folders.
        return mkdir();
    }

    @Override
    public void parseReservedContent(String c) {
    }

    @Override
    public boolean rename(String newName) {
        // newName is the full target path: it is passed to the helper and becomes the stored path,
        // with name taken from its last part.
        boolean b = SmbHelper.renameFile(getPath(), newName);
        if (b) {
            path = newName;
            name = PathUtils2.getName(newName);
        }
        return b;
    }

    @Override
    public void setLastModified(long l) {
        // The helper's result is not checked, so the stored time changes even if the remote update
        // did not happen.
        SmbHelper.setModifyTime(path, l);
        modifiedTime = l;
    }

    @Override
    public void setName(String n) {
        name = n;
        // Only a server root stores its new name, in the config's showName; configs are saved only
        // when the name actually differs.
        if (PathUtils2.isServerRoot(path)) {
            SmbConfig config = SmbConfig.getCfg(path);
            if (config != null && !config.showName.equals(n)) {
                config.showName = n;
                SmbConfig.saveConfigs(SmbConfig.getConfigs());
            }
        }
    }

    /**
     * Builds an entry straight from listing data without any cache or network lookup.
     */
    public SmbFile(String path, String name, boolean isDirectory, long lastModifyTime, long length) {
        this.path = path;
        this.name = name;
        this.dir = isDirectory;
        this.modifiedTime = lastModifyTime;
        this.size = length;
    }
}
