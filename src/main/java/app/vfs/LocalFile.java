/*
 * Represents a local filesystem entry as a snapshot of stat fields: the public constructor takes
 * already parsed values, while fromPath asks FileOps for a stat and falls back to a bare entry
 * built from the path. Create, delete, mkdir, rename, streams and listing all delegate to FileOps
 * on the stored path. Of these, only exists, mkdir and rename update the cached fields afterwards,
 * so length, type and times can go stale after outside changes. Listing stamps each child with
 * this entry as its parent.
 */
package app.vfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import app.files.DrawableUtils;
import app.files.FileOps;
import app.files.FileOptions;
import app.files.PathUtils2;
import app.filter.FileFilter;

public class LocalFile extends BaseFile {
    private String path;
    private String name;
    private boolean isDirectory;
    private boolean isLink;
    private long length;
    /**
     * One seconds value serves as created, accessed and modified time alike; -1 when unknown.
     */
    private int timestampSeconds;
    /**
     * Set only through setModifiedTime and read only by getModifiedMillis, independent of
     * timestampSeconds.
     */
    private long modifiedMillis;

    public int uid, gid;
    public String permission;
    public BaseFile parent = null;
    /**
     * When set through setName, getName returns this instead of the path-derived name, even after
     * a rename.
     */
    private String overriddenName;

    /**
     * Returns null for paths PathUtils2 does not treat as local; otherwise returns the stat
     * result, or, if stat returns null or throws, an entry built from the path string alone with
     * unknown (-1) metadata.
     */
    public static LocalFile fromPath(String displayPath) {
        if (!PathUtils2.isLocalPath(displayPath)) {
            return null;
        }

        LocalFile f = null;
        try {
            f = FileOps.statFile(displayPath, true);
        } catch (Exception e) {
            // fall back to an entry built from the path alone
        }

        if (f == null) {
            f = new LocalFile(displayPath);
        }

        return f;
    }

    /**
     * A trailing slash is the only directory signal here, e.g. "/x/y/" is a directory and "/x/y"
     * is not; -1 marks length, time and ids as unknown.
     */
    private LocalFile(String displayPath) {
        path = displayPath;
        name = PathUtils2.getFileName(displayPath);
        isDirectory = path.endsWith("/");
        length = -1;
        permission = null;
        timestampSeconds = -1;
        uid = -1;
        gid = -1;
        isLink = false;
    }

    public LocalFile(String path, String name, long size, String permissionStr, int timestampSeconds, int uid, int gid) {
        this.path = path;
        this.name = name;
        parent = null;
        length = size;
        permission = permissionStr;
        this.timestampSeconds = timestampSeconds;
        this.uid = uid;
        this.gid = gid;

        // The first permission character carries the type: 'd' gives a directory, 'l' a link, and
        // 'e' both, so "erwxr-xr-x" sets both flags; the permission string must be non-null here.
        isDirectory = permission.startsWith("d") || permission.startsWith("e");
        isLink = permission.startsWith("e") || permission.startsWith("l");
    }

    @Override
    public void setPermission(String value) {
        // Keeps the existing type character and replaces the rest, e.g. "drwxr-xr-x" with
        // "rw-------" becomes "drw-------"; nothing changes if either string is empty per
        // DrawableUtils.isEmpty.
        if (!DrawableUtils.isEmpty(value) && !DrawableUtils.isEmpty(permission)) {
            permission = permission.substring(0, 1) + value;
        }
    }

    @Override
    public boolean create() {
        return FileOps.createEntry(path, false);
    }

    @Override
    public boolean delete() {
        return FileOps.deleteEntry(path, null);
    }

    @Override
    public boolean exists() {
        // Re-stats the path and, when found, copies length and the directory and link flags into
        // this entry; timestamp and permission keep their old values.
        LocalFile stat = FileOps.statFile(path);
        if (stat == null) {
            return false;
        }

        length = stat.length();
        isDirectory = stat.isDirectory;
        isLink = stat.isLink();
        return true;
    }

    @Override
    public String getAbsolutePath() {
        return path;
    }

    @Override
    public long getCreatedTime() {
        // Widening to long before multiplying keeps large second counts from overflowing int; an
        // unknown -1 becomes -1000.
        return (long) timestampSeconds * 1000L;
    }

    @Override
    public String getDisplayPath() {
        return getAbsolutePath();
    }

    @Override
    public int getGid() {
        return gid;
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        return FileOps.openInputStream(path);
    }

    @Override
    public long getLastAccessed() {
        return (long) timestampSeconds * 1000L;
    }

    @Override
    public long getLastModified() {
        return (long) timestampSeconds * 1000L;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getName() {
        if (overriddenName != null) {
            return overriddenName;
        }

        return name;
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return FileOps.openOutputStream(path);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getPermission() {
        return permission;
    }

    @Override
    public int getUid() {
        return uid;
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
    }

    @Override
    public boolean isDir() {
        return isDirectory;
    }

    @Override
    public boolean isLink() {
        return isLink;
    }

    public long getModifiedMillis() {
        return modifiedMillis;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public List list() {
        return list(null, null);
    }

    public void setModifiedTime(long seconds, long nanos) {
        // Combines whole seconds with the nanosecond part, e.g. 5 s and 250,000,000 ns give 5250
        // ms; sub-millisecond nanos are truncated.
        modifiedMillis = seconds * 1000L + nanos / 1000000;
    }

    @Override
    public boolean mkdir() {
        // isDirectory changes only after FileOps reports success, so a failed create leaves the
        // cached type as it was.
        if (FileOps.createEntry(path, true)) {
            isDirectory = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean mkdirs() {
        // Walks every prefix of the path and creates each missing one in order, e.g. "/a/b" yields
        // "/a" then "/a/b"; blank segments from leading or doubled slashes are skipped, and the
        // first failed create stops the walk with false.
        String[] arr = path.split("/");
        for (int i = 0; i < arr.length; i++) {
            if (DrawableUtils.isBlank(arr[i])) {
                continue;
            }

            // Rebuilds the prefix from segments 0 through i with a leading slash and no trailing
            // one.
            StringBuilder sb = new StringBuilder();
            sb.append("/");
            for (int j = 0; j <= i; j++) {
                if (DrawableUtils.isBlank(arr[j])) {
                    continue;
                }

                sb.append(arr[j]);
                if (j != i) {
                    sb.append("/");
                }
            }

            // Existing prefixes are left untouched so only missing levels are created.
            if (FileOps.statFile(sb.toString()) != null) {
                continue;
            }

            if (!FileOps.createEntry(sb.toString(), true)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean rename(String newPath) {
        // path and name are updated only when the rename succeeds.
        if (FileOps.renameEntry(path, newPath)) {
            path = newPath;
            name = PathUtils2.getFileName(newPath);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setGid(int gid) {
        this.gid = gid;
    }

    @Override
    public void setLastModified(long l) {
    }




    @Override
    public void setName(String name) {
        overriddenName = name;
    }

    @Override
    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        // The callback is not used; this is a plain delete.
        return delete();
    }

    @Override
    public List list(FileFilter filter, FileOptions options) {
        // With no filter the FileOps list itself is returned; with a filter a new LinkedList
        // collects only accepted entries. Either way each child is cast to LocalFile and given
        // this as parent, so FileOps must return LocalFile instances; a null listing yields null
        // without a filter and an empty list with one.
        List<? extends BaseFile> files = FileOps.listEntries(path);
        List ret = files;
        if (filter != null) {
            ret = new LinkedList();
        }
        if (files != null) {
            for (BaseFile f : files) {
                ((LocalFile) f).parent = this;
                if (filter != null && filter.accept(f)) {
                    ret.add(f);
                }
            }
        }

        return ret;
    }


}
