/*
 * Wraps an HttpOpenableFile and forwards almost every operation to it, while mirroring successful
 * create, mkdir, delete, rename and listing results into FileEntry records held by
 * FileCacheManager. serverId and parentId are per-instance state: ensureCached resolves the server
 * row once, registering it if needed, and list sets parentId to the listed directory's record id
 * so that child records built by toRecord point at it. When DrawableUtils.isCacheOnly() is true,
 * exists and list answer from the stored records without touching the wrapped file.
 */
package app.filecache;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.PathUtils2;

import app.filter.FileFilter;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.HttpOpenableFile;

public class CachedFile extends HttpOpenableFile {
    /**
     * The file every call is delegated to; equals also compares through it.
     */
    private HttpOpenableFile wrapped;

    /**
     * 0 means the server row is not yet resolved; once nonzero, ensureCached returns at once
     * without querying again. Children returned by list inherit it.
     */
    int serverId = 0;
    /**
     * Set by list to the id of the listed directory's record and copied into every record toRecord
     * builds; 0 until a listing has run on this instance.
     */
    int parentId = 0;

    public CachedFile(HttpOpenableFile file) {
        wrapped = file;
    }

    /**
     * Builds an unsaved FileEntry (id 0) from any BaseFile, stamped with this instance's serverId
     * and parentId; create and mkdir overwrite parentId afterwards with the parent they look up.
     */
    private FileEntry toRecord(BaseFile file, String serverPath) {
        FileEntry record = new FileEntry();
        record.reservedContent = file.createReservedContent();
        record.serverId = serverId;
        record.accessedtime = file.getLastAccessed();
        record.isDir = file.isDir() ? 1 : 0;
        record.dirType = 0;
        record.thumbnailUrl = file.getThumbnailUrl(null);

        String path = PathUtils2.getRelativePath(file.getAbsolutePath());
        // Trailing slash is dropped so stored paths match the form used for lookups, e.g. "/docs/"
        // is stored as "/docs".
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        record.path = path;
        record.name = file.getName();
        record.size = file.length();
        record.serverPath = serverPath;
        record.parentId = parentId;
        record.modifiedtime = file.getLastModified();
        record.createdTime = file.getCreatedTime();
        record.sharedUrl = null;
        record.id = 0;
        return record;
    }

    /**
     * Returns true once this instance has a nonzero serverId, looking the server up by the server
     * part of the path and adding it to the cache when absent. Returns false when the path has no
     * server part or addServer fails; the second getServerId call fetches the id of the row just
     * added.
     */
    private boolean ensureCached(String wrappedPath) {
        String serverPath = PathUtils2.getServerPath(wrappedPath);

        // already added
        if (serverId != 0) {
            return true;
        }

        if (serverPath == null) {
            return false;
        }

        serverId = FileCacheManager.getInstance().getServerId(serverPath);
        // check if server stored in db
        if (serverId == 0) {
            // add server if not stored
            if (FileCacheManager.getInstance().addServer(serverPath)) {
                serverId = FileCacheManager.getInstance().getServerId(serverPath);
            } else {
                return false;
            }
        }
        // Still false if addServer reported success but the lookup after it returned 0.
        return serverId != 0;
    }

    @Override
    public boolean canHttpOpen() {
        return wrapped.canHttpOpen();
    }

    @Override
    public boolean create() {
        // A cache record is added only after the wrapped create succeeds. The parent's record
        // supplies parentId, or 0 when the parent was never cached, and the outcome of the cache
        // step never changes the true returned.
        boolean ret = wrapped.create();
        if (!ret) {
            return ret;
        }

        String wrappedPath = wrapped.getAbsolutePath();
        FileEntry dirRecord = FileCacheManager.getInstance().getFile(PathUtils2.getParentPath(wrappedPath));
        if (ensureCached(wrappedPath)) {
            FileEntry record = toRecord(wrapped, PathUtils2.getServerPath(wrappedPath));
            record.parentId = dirRecord == null ? 0 : dirRecord.id;
            FileCacheManager.getInstance().addFile(record);
        }
        return true;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        // The cache record is removed only after the wrapped delete succeeds, so a failed delete
        // leaves the entry cached; a path with no record is skipped.
        boolean ret = wrapped.delete(callback);
        if (!ret) {
            return ret;
        }

        FileEntry entry = FileCacheManager.getInstance().getFile(wrapped.getAbsolutePath());
        if (entry != null) {
            FileCacheManager.getInstance().deleteFile(entry);
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Another CachedFile is unwrapped, so two wrappers of equal files are equal, and a
        // CachedFile also equals the bare file it wraps.
        if (o instanceof CachedFile) {
            return wrapped.equals(((CachedFile) o).getWrapped());
        }
        return wrapped.equals(o);
    }

    @Override
    public boolean exists() {
        // A cached record, or a relative path of "/" for the server root, counts as existing
        // without asking the server; otherwise cache-only mode answers false and normal mode asks
        // the wrapped file.
        if (FileCacheManager.getInstance().getFile(wrapped.getAbsolutePath()) != null) {
            return true;
        } else if ("/".equals(PathUtils2.getRelativePath(wrapped.getAbsolutePath()))) {
            return true;
        }

        if (DrawableUtils.isCacheOnly()) {
            return false;
        } else {
            return wrapped.exists();
        }
    }

    @Override
    public String getAbsolutePath() {
        return wrapped.getAbsolutePath();
    }

    @Override
    public long getCreatedTime() {
        return wrapped.getCreatedTime();
    }

    @Override
    public String getDisplayPath() {
        return wrapped.getDisplayPath();
    }

    @Override
    public Object getExtra(String tag) {
        return wrapped.getExtra(tag);
    }

    @Override
    public int getGid() {
        return wrapped.getGid();
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        return wrapped.getInputStream(options);
    }

    @Override
    public long getLastAccessed() {
        return wrapped.getLastAccessed();
    }

    @Override
    public long getLastModified() {
        return wrapped.getLastModified();
    }

    @Override
    public String getLinkTarget() {
        return wrapped.getLinkTarget();
    }

    @Override
    public String getName() {
        return wrapped.getName();
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return wrapped.getOutputStream(options);
    }

    @Override
    public String getPath() {
        return wrapped.getPath();
    }

    @Override
    public String getPermission() {
        return wrapped.getPermission();
    }

    @Override
    public int getTypeIcon() {
        return wrapped.getTypeIcon();
    }

    @Override
    public int getUid() {
        return wrapped.getUid();
    }

    @Override
    public String internalGetThumbnailUrl() {
        // Passes null to the wrapped file's getThumbnailUrl, the same argument toRecord uses when
        // storing thumbnailUrl.
        return wrapped.getThumbnailUrl(null);
    }

    @Override
    public boolean isDir() {
        return wrapped.isDir();
    }

    @Override
    public boolean isLink() {
        return wrapped.isLink();
    }

    @Override
    public boolean isPagingSuppported() {
        return wrapped.isPagingSuppported();
    }

    @Override
    public long length() {
        return wrapped.length();
    }

    @Override
    public List list(FileFilter filter, FileOptions inOpt) {
        if (DrawableUtils.isCacheOnly()) {
            // Cache-only mode lists the children recorded by an earlier listing, without the server.
            FileEntry dirRecord = FileCacheManager.getInstance().getFile(wrapped.getAbsolutePath());
            List<FileEntry> records = dirRecord == null ? null : FileCacheManager.getInstance().listChildren(dirRecord);
            List<BaseFile> list = new ArrayList<>();
            for (int i = 0; records != null && i < records.size(); i++) {
                // Each child path is the server part of this directory's path followed by the
                // record's stored relative path; createInstance results of null are dropped, as
                // are children the filter rejects.
                BaseFile child = BaseFile.createInstance(PathUtils2.getServerPath(wrapped.getAbsolutePath()) + records.get(i).path);
                if (child != null && (filter == null || filter.accept(child))) {
                    list.add(child);
                }
            }
            return list;
        }
        // The wrapped list is always fetched unfiltered so the cache sees every child; the filter
        // is applied only to what is returned. If ensureCached fails just below, this unfiltered
        // list is returned as is.
        List<BaseFile> nullFilterList = wrapped.list(null, inOpt);

        String wrappedPath = wrapped.getAbsolutePath();
        if (!ensureCached(wrappedPath)) {
            return nullFilterList;
        }

        FileEntry dirRecord = FileCacheManager.getInstance().getFile(wrappedPath);
        String serverPath = PathUtils2.getServerPath(wrappedPath);
        String path = PathUtils2.getRelativePath(wrappedPath);
        // The slash is stripped except when the path is the root itself: "/docs/" becomes "/docs"
        // while "/" stays "/".
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        // A directory listed for the first time gets its own record; the id returned by addFile
        // replaces the 0 so children below can point at it.
        if (dirRecord == null) {
            dirRecord = new FileEntry();
            dirRecord.reservedContent = wrapped.createReservedContent();
            dirRecord.serverId = serverId;
            dirRecord.accessedtime = wrapped.getLastAccessed();
            dirRecord.isDir = wrapped.isDir() ? 1 : 0;
            dirRecord.dirType = 0;
            dirRecord.thumbnailUrl = wrapped.getThumbnailUrl(null);
            dirRecord.path = path;
            dirRecord.name = wrapped.getName();
            dirRecord.size = wrapped.length();
            dirRecord.serverPath = serverPath;
            // The root gets parentId 0; other directories look up their parent's record, which is
            // also 0 when the parent was never cached.
            FileEntry parentRecord = "/".equals(path) ? null : FileCacheManager.getInstance().getFile(PathUtils2.getParentPath(wrappedPath));
            dirRecord.parentId = parentRecord == null ? 0 : parentRecord.id;
            dirRecord.modifiedtime = wrapped.getLastModified();
            dirRecord.createdTime = wrapped.getCreatedTime();
            dirRecord.sharedUrl = null;
            dirRecord.id = 0;
            dirRecord.id = FileCacheManager.getInstance().addFile(dirRecord);
        }
        // Kept on the instance so toRecord, called in the loop below, stamps each child with this
        // directory's id.
        parentId = dirRecord.id;

        List<BaseFile> list = new ArrayList<>();
        List<FileEntry> recordList = new ArrayList<>();
        if (nullFilterList != null) {
            for (BaseFile hof : nullFilterList) {
                if (filter == null || filter.accept(hof)) {
                    // Each listed child must be an HttpOpenableFile, or this cast throws
                    // ClassCastException.
                    CachedFile cf = new CachedFile((HttpOpenableFile) hof);
                    cf.serverId = serverId;
                    list.add(cf);
                }

                // Recorded whether or not the filter accepted it, so the stored children cover the
                // whole directory.
                recordList.add(toRecord(hof, serverPath));
            }
        }

        // Runs even when the wrapped list was null, passing an empty record list.
        FileCacheManager.getInstance().syncFiles(dirRecord, recordList);
        return list;
    }

    public BaseFile getWrapped() {
        return wrapped;
    }

    @Override
    public boolean mkdir() {
        // Same flow as create: the wrapped mkdir must succeed before a record is added under the
        // parent's record id.
        boolean ret = wrapped.mkdir();
        if (!ret) {
            return ret;
        }

        String wrappedPath = wrapped.getAbsolutePath();
        FileEntry dirRecord = FileCacheManager.getInstance().getFile(PathUtils2.getParentPath(wrappedPath));

        if (ensureCached(wrappedPath)) {
            FileEntry record = toRecord(wrapped, PathUtils2.getServerPath(wrappedPath));
            record.parentId = dirRecord == null ? 0 : dirRecord.id;
            FileCacheManager.getInstance().addFile(record);
        }
        return true;
    }

    @Override
    public boolean mkdirs() {
        // Missing parents are made first, up to the server root.
        String wrappedPath = wrapped.getAbsolutePath();
        // Recursion climbs parent paths until it meets the server root or an existing parent, then
        // each level runs its own mkdir on the way back down. A failing parent mkdirs does not
        // stop the final mkdir here.
        if (!PathUtils2.isServerRoot(wrappedPath)) {
            BaseFile parent = BaseFile.createInstance(PathUtils2.getParentPath(wrappedPath));
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        return mkdir();
    }

    @Override
    public Object putExtra(String tag, Object obj) {
        return wrapped.putExtra(tag, obj);
    }

    @Override
    public void removeExtra(String tag) {
        wrapped.removeExtra(tag);
    }

    @Override
    public boolean rename(String name) {
        // The old path is captured before the wrapped rename so moveFile gets the path the cache
        // knows the entry under, plus the new name.
        String path = wrapped.getAbsolutePath();
        if (wrapped.rename(name)) {
            FileCacheManager.getInstance().moveFile(path, name);
            return true;
        }

        return false;
    }

    @Override
    public void setGid(int gid) {
        wrapped.setGid(gid);
    }

    @Override
    public void setLastModified(long time) {
        wrapped.setLastModified(time);
    }

    @Override
    public void setName(String newName) {
        wrapped.setName(newName);
    }

    @Override
    public void setPermission(String permission) {
        wrapped.setPermission(permission);
    }

    @Override
    public void setUid(int uid) {
        wrapped.setUid(uid);
    }

}
