/*
 * Represents a file or directory on a device reached over ADB, holding a local snapshot of its
 * size, type, link flag, timestamp and ownership that constructors, setters or exists() fill in.
 * Each device operation goes through AdbUtils using the stored path, so the object holds no
 * connection of its own. Metadata is only as fresh as the last constructor or exists() call.
 * Listing sets each child's parent to this directory.
 */
package app.vfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import com.galnono.android.adb.AdbUtils;

import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.PathUtils2;
import app.filter.FileFilter;

public class AdbFile extends HttpOpenableFile {
    private boolean directory;
    private long size;
    private int timestamp;
    private String path;
    private String name;
    public int uid = -1;
    public int gid = -1;
    public String permission;
    private boolean link;
    public BaseFile parent = null;
    private String customName;

    /**
     * Only the path is known here, and a trailing slash marks a directory. -1 for size and
     * timestamp stands for unread; exists() later fills in size but not timestamp.
     */
    private AdbFile(String path) {
        this.path = path;
        this.name = PathUtils2.getFileName(path);
        this.directory = path.endsWith("/");
        size = -1;
        permission = null;
        timestamp = -1;
        this.link = false;
    }

    public static AdbFile fromPath(String path) {
        // Accepts a path that either PathUtils2 or AdbUtils recognises; any other path gives null
        // instead of an object.
        if(!PathUtils2.isAdbPath(path) && !AdbUtils.isAdbPath(path)){
            return null;
        }
        return new AdbFile(path);
    }

    /**
     * Used for entries that already carry metadata. uid and gid stay -1 and permission stays null
     * until they are set.
     */
    public AdbFile(String path, String name, long size, int timestamp, boolean isDir) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.timestamp = timestamp;
        directory = isDir;
    }

    @Override
    public boolean create() {
        return AdbUtils.createFile(path, false);
    }

    @Override
    public boolean delete() {
        return AdbUtils.deleteFile(path,null);
    }

    @Override
    public List<BaseFile> list(FileFilter filter, FileOptions options) {
        List<BaseFile> ls = AdbUtils.listFiles(path);
        List<BaseFile> ret = ls;
        // With no filter the raw listing is returned, even when it is null. With a filter the
        // result is a new list, which is empty when the listing failed.
        if (filter != null) {
            ret = new LinkedList<>();
        }
        // The cast requires every listed entry to be an AdbFile. Each entry gets this object as
        // parent whether or not the filter keeps it.
        if (ls != null)
            for (BaseFile file : ls) {
                ((AdbFile) file).parent = this;
                if (filter != null) {
                    if (filter.accept(file)) {
                        ret.add(file);
                    }
                }
            }

        return ret;
    }

    @Override
    public boolean exists() {
        // Refreshes size, type and link from the device entry, relying on it being an AdbFile as
        // the cast requires. A null lookup counts as missing and leaves the cached values
        // untouched.
        BaseFile f = AdbUtils.getFile(path);
        if(f == null) return false;
        size = f.length();
        directory = ((AdbFile)f).directory;
        link = f.isLink();
        return true;
    }

    @Override
    public String getAbsolutePath() {
        return path;
    }

    @Override
    public int getUid() {
        return uid;
    }

    @Override
    public int getGid() {
        return gid;
    }

    @Override
    public long getCreatedTime() {
        // The timestamp is kept in seconds, and widening to long before multiplying avoids int
        // overflow. For example, 3,000,000 seconds becomes 3,000,000,000 ms, which is past the int
        // range. All three time getters return this one value.
        return (long) timestamp * 1000;
    }

    @Override
    public String getDisplayPath() {
        return getAbsolutePath();
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        return AdbUtils.openInputStream(path);

    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return AdbUtils.openOutputStream(path);
    }

    @Override
    public long getLastAccessed() {
        return (long) timestamp * 1000;
    }

    @Override
    public long getLastModified() {
        return (long) timestamp * 1000;
    }

    @Override
    public String getLinkTarget() { return null;}

    @Override
    public String getName() {
        // A name set through setName overrides the name from the path without changing the path,
        // and rename does not clear it.
        if(customName!=null)
            return customName;
        else
            return name;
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
    public int getTypeIcon() {
        return 0;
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
        return link;
    }

    @Override
    public long length() {
       return size;
    }


    @Override
    public List<BaseFile> list() {
        return list(null,null);
    }

    @Override
    public boolean mkdir() {
        if(AdbUtils.createFile(path,true)){
            directory = true;
            return true;
        }else
            return false;
    }

    @Override
    public boolean mkdirs() {
        // Creates each missing ancestor from the root down, skipping empty segments. For "/a/b",
        // split yields "", "a" and "b", so the loop checks "/a" and then "/a/b". It returns false
        // at the first level that cannot be created and leaves existing levels alone.
        String[] paths = path.split("/");
        for (int i = 0; i < paths.length; i++) {
            if(DrawableUtils.isEmpty(paths[i]))
                continue;
            StringBuilder builder = new StringBuilder("/");
            for (int j = 0; j <= i; j++) {
                if(DrawableUtils.isEmpty(paths[j]))
                    continue;
                builder.append(paths[j]);
                if(j!=i)
                    builder.append("/");
            }

            if(null==AdbUtils.getFile(builder.toString())&&!AdbUtils.createFile(builder.toString(),true))
                return false;
        }
        return true;
    }

    @Override
    public boolean rename(String newName) {
       // newName is taken as the full new path: it replaces path, and the name is recomputed from
       // it.
       if(AdbUtils.renameFile(path,newName)){
           path = newName;
           name = PathUtils2.getFileName(newName);
           return true;
       }else
           return false;
    }



    @Override
    public void setLastModified(long lastModified) {
    }

    @Override
    public void setName(String newName) {
        customName = newName;
    }

    @Override
    public void setGid(int gid) {
        this.gid = gid;
    }

    @Override
    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public void setPermission(String permission) {
        // Keeps the first character of the current permission and replaces the rest, so
        // "-rw-r--r--" given "rwxr-xr-x" becomes "-rwxr-xr-x". Nothing changes when either string
        // is blank.
        if(DrawableUtils.isBlank(permission)) return;
        if(DrawableUtils.isBlank(this.permission)) return;
        this.permission = this.permission.substring(0,1)+permission;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        return delete();
    }
}
