/*
 * Represents one FTP or SFTP entry, or a configured server root, keeping metadata in fields and
 * delegating all network work to FtpHelper. createInstance fills those fields from the server
 * configuration, from FileCacheManager's cached entry, or from the path alone, without contacting
 * the server. exists, create and mkdir refresh the fields from the server, rename and
 * setLastModified update them after their call, and the getters only read the stored values. Link
 * details travel through the cache as reserved content, written by createReservedContent and
 * restored by parseReservedContent.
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
import app.ftp.FtpHelper;
import app.ftp.FtpServer;

public class FtpFile extends HttpOpenableFile {
    private boolean dir = false;
    private String name = null;
    private boolean link = false;
    private String linkTarget = null;
    private long lastModified = 0;
    private long size = 0;
    private String path;

    /**
     * Non-FTP paths yield null. Without a cache entry, the directory flag is guessed from a
     * trailing slash: "…/pub/" is a directory and "…/pub" a file until exists refreshes it.
     */
    public static BaseFile createInstance(String path) {

        if (!PathUtils2.isFtpPath(path)) {
            return null;
        }

        if (PathUtils2.isFtpRootPath(path)) {
            FtpFile ftpFile = new FtpFile(path);
            ftpFile.dir = true;
            ftpFile.name = PathUtils2.getName(path);
            FtpServer ftpRoot = FtpServer.fromPath(path);
            if (ftpRoot != null) {
                // When the server is found, its configured name replaces the name taken from the
                // path.
                ftpFile.name = ftpRoot.name;
            }
            ftpFile.link = false;
            ftpFile.linkTarget = null;
            ftpFile.size = 0;
            ftpFile.lastModified = 0;
            return ftpFile;
        }

        FileEntry fileEntity = FileCacheManager.getInstance().getFile(path);
        if (fileEntity == null) {
            FtpFile ftpFile = new FtpFile(path);
            ftpFile.dir = path.endsWith("/");
            ftpFile.name = PathUtils2.getName(path);
            ftpFile.link = false;
            ftpFile.linkTarget = null;
            ftpFile.size = 0;
            ftpFile.lastModified = 0;
            return ftpFile;
        }

        FtpFile f = new FtpFile(path);
        f.dir = fileEntity.isDir == 1;
        f.name = fileEntity.name;
        // Restores the link flag and target from the cached reserved string, then copies size and
        // time.
        f.parseReservedContent(fileEntity.reservedContent);
        f.size = fileEntity.size;
        f.lastModified = fileEntity.modifiedtime;

        return f;
    }

    private FtpFile(String path) {
        this.path = path;
    }

    public FtpFile(String path, String name, boolean dir, boolean link, String linkTarget, long lastModified, long size) {
        this.path = path;
        this.name = name;
        this.dir = dir;
        this.link = link;
        this.linkTarget = linkTarget;
        this.lastModified = lastModified;
        this.size = size;
    }

    @Override
    public boolean create() {
        // After a successful create, the entry is read back, with one retry after 200 ms, to pick
        // up the server's size and time. If both reads fail, the old values remain.
        boolean ret = FtpHelper.create(path, false);
        if (ret) {
            FtpFile ftpFile = FtpHelper.getFile(path);
            if (ftpFile == null) {
                DrawableUtils.sleep(200);
                ftpFile = FtpHelper.getFile(path);
            }

            this.dir = false;
            this.link = false;
            if (ftpFile != null) {
                this.lastModified = ftpFile.lastModified;
                this.size = ftpFile.size;
            }
        }
        return ret;
    }

    @Override
    public String createReservedContent() {
        if (!this.link) {
            return null;
        }
        // The format is the link flag, "@@@", then the target, for example "true@@@/pub/real.txt".
        // Entries that are not links store nothing.
        return this.link + "@@@" + this.linkTarget;
    }

    @Override
    public boolean delete(DeleteCallback deleteCallback) {
        boolean ret;
        if (!this.dir) {
            ret = FtpHelper.deleteFile(this.path);
        } else {
            // A directory is emptied first by deleting each child recursively, with the children's
            // results ignored, and is then removed. The callback reaches each child whose delete
            // succeeds, and reaches this entry only when its own delete succeeds.
            List<BaseFile> children = list(null, null);
            if (children != null && children.size() > 0) {
                for (int i = 0; i < children.size(); ++i) {
                    children.get(i).delete(deleteCallback);
                }
            }
            ret = FtpHelper.deleteDir(this.path);
        }

        if (!ret || deleteCallback == null) {
            return ret;
        }

        deleteCallback.onDeleted(this);
        return ret;
    }

    @Override
    public boolean exists() {
        // Queries the server and, when the entry is found, overwrites every stored attribute
        // except name and path.
        FtpFile ftpFile = FtpHelper.getFile(this.path);
        if (ftpFile == null) {
            return false;
        }

        this.dir = ftpFile.dir;
        this.link = ftpFile.link;
        this.linkTarget = ftpFile.linkTarget;
        this.size = ftpFile.size;
        this.lastModified = ftpFile.lastModified;

        return true;
    }

    @Override
    public String getAbsolutePath() {
        return path;
    }

    @Override
    public long getCreatedTime() {
        // Only a modification time is kept, so the creation time and the access time both report
        // it.
        return this.lastModified;
    }

    @Override
    public String getDisplayPath() {
        String ret = path;
        try {
            FtpServer serverConfig = FtpServer.fromPath(ret);
            if (serverConfig != null) {
                ret = "ftp://" + serverConfig.getHost() + PathUtils2.getPathWithoutHost(path);
                if (serverConfig.type == FtpServer.TYPE_SFTP) {
                    return ret.replace("ftp://","sftp://");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public InputStream getInputStream(FileOptions option) {
        // An "offset" option starts the transfer at that byte, so 1048576 skips the first MiB;
        // without it, reading starts at 0.
        long start = 0;
        if (option != null && option.containsKey("offset")) {
            start = option.getLong("offset");
        }
        return FtpHelper.openInputStream(path, start);
    }

    @Override
    public long getLastAccessed() {
        return this.lastModified;
    }

    @Override
    public long getLastModified() {
        return this.lastModified;
    }

    @Override
    public String getLinkTarget() {
        return this.linkTarget;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public OutputStream getOutputStream(FileOptions option) {
        // Uses the same offset handling as getInputStream, which lets a write resume part-way.
        long start = 0;
        if (option != null && option.containsKey("offset")) {
            start = option.getLong("offset");
        }
        return FtpHelper.openOutputStream(path, start);
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public int getTypeIcon() {
        if (FtpServer.isSftp(path)) {
            return R.drawable.home_sftp;
        }
        return R.drawable.home_ftp;
    }

    @Override
    public String internalGetThumbnailUrl() {
        return this.path;
    }

    @Override
    public boolean isDir() {
        return this.dir;
    }

    @Override
    public boolean isLink() {
        return this.link;
    }

    @Override
    public long length() {
        // Every branch returns the stored size, so no network call is made on the main thread or
        // elsewhere.
        if (DrawableUtils.isMainThread()) {
            return this.size;
        }

        if (!this.dir) {
            return this.size;
        }

        return this.size;
    }

    @Override
    public List<BaseFile> list() throws StorageException {
        return super.list();
    }

    @Override
    public boolean mkdir() {
        // Creates a directory, then reads it back once without retry; the dir flag becomes true
        // even if that read fails.
        boolean ret = FtpHelper.create(this.path, true);
        if (ret) {
            FtpFile ftpFile = null;
            if (ret) {
                ftpFile = FtpHelper.getFile(this.path);
                this.dir = true;
                this.link = false;
                if (ftpFile != null) {
                    this.lastModified = ftpFile.lastModified;
                    this.size = ftpFile.size;
                }
            }
        }

        return ret;
    }

    @Override
    public boolean mkdirs() {
        return mkdir();
    }

    @Override
    public void parseReservedContent(String content) {
        try {
            if (DrawableUtils.isEmpty(content)) {
                link = false;
                return;
            }

            // For "true@@@/pub/real.txt" this sets link to true and the target to "/pub/real.txt".
            // A string without the separator sets the flag and then fails on ss[1], leaving the
            // target unchanged.
            String[] ss = content.split("@@@");
            link = Boolean.parseBoolean(ss[0]);
            linkTarget = ss[1];
        } catch (Exception e) {

        }
    }

    @Override
    public boolean rename(String newPath) {
        // Path and name change only on success, so after a failed rename this object still points
        // at the old entry.
        boolean ret = FtpHelper.rename(getPath(), newPath);
        if (ret) {
            path = newPath;
            name = PathUtils2.getName(newPath);
        }
        return ret;
    }

    @Override
    public void setLastModified(long lastModified) {
        // The stored time is updated regardless of what the server call does.
        FtpHelper.setLastModified(path, lastModified);
        this.lastModified = lastModified;
    }

    @Override
    public void setName(String newName) {
        // Only a server root's name is persisted, by saving the whole server list when the name
        // differs. For other entries this does nothing, and rename must be used instead.
        if (PathUtils2.isFtpRootPath(path)) {
            FtpServer serverConfig = FtpServer.fromPath(path);
            if (serverConfig != null && !serverConfig.name.equals(newName)) {
                serverConfig.name = newName;
                FtpServer.save(FtpServer.getAll());
            }
        }
    }

    @Override
    public List<BaseFile> list(FileFilter fileFilter, FileOptions option) {
        try {
            // A null result from FtpHelper is passed on as null, and entries rejected by the
            // filter are dropped.
            List<FtpFile> files = FtpHelper.listFiles(path);
            if (files == null) {
                return null;
            }
            List<BaseFile> result = new ArrayList<BaseFile>();
            try {
                for (FtpFile f : files) {
                    if (fileFilter != null && !fileFilter.accept(f)) {
                        continue;
                    }
                    result.add(f);
                }
                return result;
            } catch (Exception e) {
                // Filter failures become StorageException.
                throw new StorageException(e.getMessage());
            }
        } catch (Throwable throwable) {
            // This method declares no checked exceptions, so StorageException and others escape
            // through sneakyThrow unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
