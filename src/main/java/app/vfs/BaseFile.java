/*
 * Turns a path string into the matching BaseFile subclass and defines the contract every virtual
 * file follows: metadata getters, stream access, listing, and create, delete and rename
 * operations. createInstance tests path kinds in a fixed order, and the first match decides the
 * subclass, so a path that fits two predicates gets the earlier one. Shared behavior lives here:
 * identity by case-insensitive absolute path, a lazily created extras map for tagging files, a
 * thumbnail fallback, and no-op defaults for attributes a backend cannot store.
 */
package app.vfs;

import android.net.Uri;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.task.Task;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.album.local.LocalAlbum;
import app.album.local.MediaAlbumEntry;
import app.album.local.MediaStoreFile;
import app.album.local.VideoAlbumFile;
import app.files.FileOptions;
import app.files.PathUtils2;
import app.filecache.CachedFile;
import app.filter.FileFilter;
import app.vfs2.LocalFile;
import usb.UsbFile;
import app.actions.ActionItem;

public abstract class BaseFile implements FileItem {

    /**
     * Returns null for a null path and for any string no branch recognizes, so callers must check
     * the result. FTP, WebDAV and SMB files come back wrapped in CachedFile rather than as their
     * own type.
     */
    public static BaseFile createInstance(String path) {
        if (path == null) {
            return null;
        }
        if (PathUtils2.isLocalPath(path)) {
            try {
                String f = PathUtils2.normalizePath(path);
                // The path and the data and obb roots all pass through the same normalizer, so the
                // prefix test compares like with like. A null root skips its own test.
                if ((AppPaths.androidDataDir != null && f.startsWith(PathUtils2.normalizePath(AppPaths.androidDataDir)))
                        || (AppPaths.obbDir != null && f.startsWith(PathUtils2.normalizePath(AppPaths.obbDir)))) {
                    // Android/data或obb目录
                    // 当前Task为空，或Task类型不是5和10时
                    if (Task.getCurrentTask() == null || (Task.getCurrentTask().getTaskType() != 5
                            && Task.getCurrentTask().getTaskType() != 10)) {
                        // 未开启特权模式，或路径包含本应用包名时，返回LocalFile
                        if (!App.settings.isPrivilegedMode() || path.contains(App.appContext.getPackageName())) {
                            return LocalFile.fromPath(path);
                        } else {
                            return AdbFile.fromPath(path);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the data or obb check is logged and falls through to the plain
                // LocalFile below.
                e.printStackTrace();
            }
            // Reached for all other local paths, and also when the current task is type 5 or 10,
            // where the data and obb rule is not applied.
            return LocalFile.fromPath(path);
        } else if (PathUtils2.isBookPath(path)) {
            return BookFile.fromPath(path);
        } else if (PathUtils2.isMusicPath(path)) {
            return MusicFile.fromMusicPath(path);
        } else if (PathUtils2.isPicturePath(path)) {
            return PicFile.fromPicturePath(path);
        } else if (PathUtils2.isVideoPath(path)) {
            return VideoItem.fromPath(path);
        } else if (PathUtils2.isLocalAlbumPath(path)) {
            return LocalAlbum.fromPath(path);
        } else if (PathUtils2.isMediaStorePath(path)) {
            return MediaStoreFile.fromPath(path);
        } else if (PathUtils2.isVideoAlbumPath(path)) {
            return VideoAlbumFile.fromPath(path);
        } else if (PathUtils2.isMediaAlbumPath(path)) {
            return MediaAlbumEntry.fromUrl(path);
        } else if (PathUtils2.isAppPath(path)) {
            return AppFile.fromPath(path);
        } else if (PathUtils2.isApkPath(path)) {
            return ApkFile.fromPath(path);
        } else if (PathUtils2.isZipPath(path)) {
            try {
                // Opened with a null password and encoding. Any failure, including the
                // StorageException that ZipFile.open throws for a negative native handle, yields
                // null.
                return ZipFile.open(path, null, null);
            } catch (Exception e) {
                return null;
            }
        } else if (PathUtils2.isNetdiskPath(path)) {
            return NetdiskFile.createInstance(path);
        } else if (PathUtils2.isStorageRootsPath(path)) {
            return StorageRootsFile.fromPath(path);
        } else if (PathUtils2.isFtpPath(path)) {
            // FtpFile extends HttpOpenableFile, so the cast holds for any non-null result. Null
            // means the path was rejected, and nothing is wrapped.
            HttpOpenableFile remoteFile = (HttpOpenableFile) FtpFile.createInstance(path);
            if (remoteFile == null) {
                return null;
            }
            return new CachedFile(remoteFile);
        } else if (PathUtils2.isWebdavPath(path)) {
            HttpOpenableFile remoteFile = (HttpOpenableFile) WebdavFile.createInstance(path);
            if (remoteFile == null) {
                return null;
            }
            return new CachedFile(remoteFile);
        } else if (PathUtils2.isSmbPath(path)) {
            HttpOpenableFile remoteFile = (HttpOpenableFile) SmbFile.createInstance(path);
            if (remoteFile == null) {
                return null;
            }
            return new CachedFile(remoteFile);
        } else if (PathUtils2.isHistoryPath(path)) {
            return HistoryFile.createInstance(path);
        } else if (PathUtils2.isBookmarkPath(path)) {
            return BookmarkFile.createInstance(path);
        } else if (PathUtils2.isUsbPath(path)) {
            return UsbFile.of(path);
        } else if (path.startsWith("content://") || path.startsWith("CONTENT://")) {
            return ContentFile.ofUriString(path);
        } else if (path.startsWith("workflow://")) {
            return new WorkflowGroupFile(path);
        } else if (path.startsWith("action://")) {
            return new ActionItem(path);
        } else if (path.startsWith("widget://")) {
            return new WidgetFile(path);
        } else if (path.startsWith("data:")) {
            return new DataUriFile(path);
        } else if (path.startsWith("localsearchall://")) {
            return new app.vfs2.LocalSearchAllFile();
        } else if (path.startsWith("media_file://")) {
            return new app.vfs2.MediaSearchFile(path.substring("media_file://".length()));
        } else if (path.startsWith("playlist://")) {
            return new PlaylistFile(path, null);
        }
        return null;
    }

    /**
     * Created on the first putExtra and null until then; getExtra and removeExtra treat null as
     * empty.
     */
    protected FileOptions extras = null;
    protected HistoryFile historyObject = null;

    public abstract boolean create();

    /**
     * Paired with parseReservedContent: a subclass serializes extra state into one string and
     * later restores it from the same form. The base class keeps no such state, so it returns
     * null.
     */
    public String createReservedContent() {
        return null;
    }

    public abstract boolean delete(DeleteCallback deleteCallback);

    /**
     * Same as delete(null), so no callback is notified.
     */
    public boolean delete() throws StorageException {
        return delete(null);
    }

    /**
     * Two files are equal when their absolute paths match ignoring case, even across subclasses,
     * so "/sdcard/A.txt" equals "/sdcard/a.txt". A file whose absolute path is null equals only
     * itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !(o instanceof BaseFile)) {
            return false;
        }

        BaseFile f = (BaseFile) o;
        String absolutePath = this.getAbsolutePath();
        if (absolutePath != null) {
            return absolutePath.equalsIgnoreCase(f.getAbsolutePath());
        }

        return false;
    }

    public abstract boolean exists();

    public abstract String getAbsolutePath();

    public String getAdaptivePath() {
        return getAbsolutePath();
    }

    public abstract long getCreatedTime();

    public int getDefaultOrderValue() {
        return 0;
    }

    public abstract String getDisplayPath();

    public Object getExtra(String tag) {
        if (extras != null) {
            return extras.get(tag);
        }
        return null;
    }

    /**
     * Returns -1 by default, meaning no owner id is known; setUid and setGid do nothing here.
     */
    public int getGid() {
        return -1;
    }

    public abstract InputStream getInputStream(FileOptions option);

    public abstract long getLastAccessed();

    public abstract long getLastModified();

    public abstract String getLinkTarget();

    public abstract String getName();

    public abstract OutputStream getOutputStream(FileOptions option);

    public String getPermission() {
        return null;
    }

    public abstract String getPath();

    @Override
    public String getTextForFilter() {
        return getName();
    }

    @Override
    public String getTextForOrder() {
        return getName();
    }

    /**
     * Prefers the subclass's own URL and falls back to defaultUrl when that is null.
     */
    public String getThumbnailUrl(String defaultUrl) {
        String internalUrl = internalGetThumbnailUrl();
        if (internalUrl != null) {
            return internalUrl;
        }
        return defaultUrl;
    }

    protected abstract String internalGetThumbnailUrl();

    public int getUid() {
        return -1;
    }

    public abstract boolean isDir();

    public abstract boolean isLink();

    public boolean isPagingSuppported() {
        return false;
    }

    public abstract long length();

    /**
     * Both overloads delegate to the abstract list with null arguments. In the subclasses shown
     * here, a null filter accepts every entry.
     */
    public List<BaseFile> list() throws StorageException {
        return list(null, null);
    }

    public List<BaseFile> list(final FileFilter fileFilter) throws StorageException {
        return list(fileFilter, null);
    }

    /**
     * This is a raw List. The shown subclasses fill it with BaseFile objects, and some return null
     * instead of an empty list when listing is unsupported or fails.
     */
    public abstract List list(FileFilter fileFilter, FileOptions option);

    public abstract boolean mkdir();

    public abstract boolean mkdirs();

    public void parseReservedContent(String content) {
    }

    public abstract boolean rename(String newPath);

    /**
     * Creates the extras map on first use. The return value is whatever FileOptions.putValue
     * returns for the tag.
     */
    public Object putExtra(String tag, Object object) {
        if (extras == null) {
            extras = new FileOptions();
        }

        return extras.putValue(tag, object);
    }

    public void removeExtra(String tag) {
        if (extras != null) {
            extras.remove(tag);
        }
    }

    public abstract void setLastModified(long lastModified);

    /**
     * These attribute setters are no-ops by default, so backends that cannot store gid, directory
     * flag, access time, permission or URI ignore the call. A subclass must override them to
     * persist anything.
     */
    public void setGid(int gid) {
    }

    public void setIsDir(boolean isDir) {
    }

    public void setLastAccessed(long lastAcc) {
    }

    public abstract void setName(String string);

    public void setPermission(String permission) {
    }

    public void setUid(int uid) {
    }

    public void setUri(Uri uri) {
    }

    public void resetHistoryObject() {
        historyObject = null;
    }

}
