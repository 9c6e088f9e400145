/*
 * Wraps one local filesystem path as a BaseFile and picks a route for each operation. Plain
 * java.io File calls are the default, FileOps handles paths outside direct access, and
 * DocumentAccess (or LegacyDocumentAccess below SDK 21) is used when scoped storage or forceRoot
 * sends work through document access, or when java.io fails on secondary storage. The File
 * constructor classifies the path once: restricted, media or obb root, Android 11 restriction. It
 * caches the directory flag and last-modified time, and later calls read those fields plus the
 * static useRoot flag to choose a route. Create, delete and rename also keep the media store in
 * step through MediaScanner, asking MediaScanFallback for a rescan when a scan throws. Listing
 * merges java.io and document-access children, or uses ADB, installed packages or a task-based
 * retry, depending on SDK and path.
 */
package app.vfs2;

import android.net.Uri;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.AppSettings;
import com.galnono.android.adb.AdbUtils;
import com.galnono.android.task.Task;
import com.galnono.android.task.TaskResult;
import com.galnono.android.utils.NativeUtils;

import nodes.FileNode;
import app.media.MediaDurationSource;
import h1.DocumentAccess;
import h1.LegacyDocumentAccess;
import media.MediaScanFallback;
import media.MediaScanException;
import media.MediaScanner;
import app.filter.FileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import app.files.AndroidVersion;
import app.files.AppInfoUtils;
import app.files.DrawableUtils;
import app.files.FileOps;
import app.files.FileOptions;
import app.files.Logger;
import app.files.PathUtils2;

import app.vfs.AdbFile;
import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.StorageException;

/**
 * Instance state is mutable: permission, uid and gid are filled in lazily by getPermission, and
 * file and path are replaced together when rename succeeds.
 */
public class LocalFile extends BaseFile implements FileNode, MediaDurationSource {
    /**
     * Shared by every instance. Together with forceRoot it gates the document-access routes
     * through the test forceRoot || (useRoot && scoped storage), which recurs across the I/O
     * methods below.
     */
    private static boolean useRoot = true;
    /**
     * Supplies the numeric suffix for the temporary name used by a case-only rename.
     */
    private static final Random random = new Random();
    /**
     * Process-wide latch: once updateDataAccess sets it, it stays true for every instance.
     */
    private static boolean dataAccessGranted = false;
    /**
     * Set through setUri. When present, delete, rename and the document listing use this URI
     * instead of resolving the path.
     */
    private Uri treeUri;
    /**
     * The File constructor sets this for Android 11 restricted paths. On SDK 32 it is cleared
     * again for the media and obb roots themselves.
     */
    private boolean forceRoot = false;
    /**
     * file and path always change together; rename reassigns both in one statement.
     */
    private File file = null;
    private boolean dir;
    /**
     * Set only by the File constructor. It is true only when the path equals the media or obb
     * root, ignoring case. list reads these flags on SDK 32.
     */
    private boolean inAndroidMedia = false;
    private boolean inAndroidObb = false;
    /**
     * A value of 0 or less means not cached yet; getLastModified fetches it and stores it here.
     */
    private long cachedModified;
    private String path = null;
    /**
     * When non-null, this value replaces the name derived from the path in getName and getTitle.
     */
    private String customName = null;
    /**
     * Computed once from the path. When set, getOutputStream does not take the document-access
     * route.
     */
    private boolean restricted = false;
    /**
     * Mode string whose first character carries the type: "d" or "e" counts as a directory in
     * isDir, and "l" or "e" counts as a link in isLink.
     */
    public String permission = null;
    /**
     * Defaults to true. The path constructor recomputes it, and list sets it on each accepted
     * child. When false, reads and writes go through FileOps unless java.io can read or write the
     * file.
     */
    public boolean directAccess = true;
    /**
     * Both uid and gid stay -1 until getPermission parses a stat line or a setter runs.
     */
    public int uid = -1;
    public int gid = -1;
    /**
     * Filled in by list on the children it builds, pointing back at the listed directory.
     */
    private BaseFile parent = null;

    /**
     * Task type 2 is compared as a bare number here. While such a task runs, removeFromMedia does
     * not remove media entries.
     */
    public static boolean isDeleteTaskActive() {
        Task currentTask = Task.getCurrentTask();
        return currentTask != null && currentTask.getTaskType() == 2;
    }

    /**
     * rename skips its media-store update while the current task has type 6.
     */
    private static boolean isMoveTaskActive() {
        Task currentTask = Task.getCurrentTask();
        return currentTask != null && currentTask.getTaskType() == 6;
    }

    /**
     * Non-media paths are ignored. If the scan throws, the error is printed and a full rescan is
     * requested instead.
     */
    public static void scanMedia(String path) {
        if (PathUtils2.isMediaPath(path)) {
            try {
                MediaScanner.scanFile(path);
            } catch (Exception e) {
                e.printStackTrace();
                MediaScanFallback.requestRescan();
            }
        }
    }

    /**
     * Paths that differ beyond letter case become a removal of the old entry plus a scan of the
     * new path. Paths that differ only in case use MediaScanner.rename; for example "/a/X.jpg" to
     * "/a/x.jpg" takes that branch. Identical paths do nothing.
     */
    private static void moveMediaEntry(String oldPath, String newPath) {
        if (!oldPath.equalsIgnoreCase(newPath)) {
            removeFromMedia(oldPath);
            scanMedia(newPath);
        } else if (!oldPath.equals(newPath)) {
            MediaScanner.rename(oldPath, newPath);
        }
    }

    /**
     * An invalid path yields null instead of an exception, so callers must check the result.
     */
    public static LocalFile fromPath(String path) {
        if (!PathUtils2.isValidPath(path)) {
            return null;
        }
        return new LocalFile(path);
    }

    /**
     * Reads disk state once, through isDirectory and lastModified. Later calls use these cached
     * values unless they take another route.
     */
    private LocalFile(File file) {
        this.file = file;
        this.path = file.getAbsolutePath();
        this.dir = this.file.isDirectory();
        this.cachedModified = this.file.lastModified();
        this.restricted = PathUtils2.isRestrictedPath(this.path);
        this.inAndroidMedia = isMediaRoot();
        this.inAndroidObb = isObbRoot();
        // Restricted paths on Android 11 and later go through document access, except on SDK 32,
        // where the media and obb roots themselves stay on java.io.
        if (isAndroid11Restricted()) {
            this.forceRoot = true;
            if (AndroidVersion.getSdkInt() >= 32 && AndroidVersion.getSdkInt() < 33 && isAndroidRoot()) {
                this.forceRoot = false;
            }
            // java.io may not report app-specific folders as directories under these restrictions,
            // so they are marked as directories without asking. Other paths ask DocumentAccess
            // only when java.io said no.
            if (isAppSpecificDir()) {
                this.dir = true;
            }
            if (!this.dir) {
                this.dir = DocumentAccess.isDirectory(this.path);
            }
        }
    }

    /**
     * Lightweight constructor: no disk access and no classification. restricted and forceRoot stay
     * false, directAccess stays true, and permission stays null, so the file takes java.io routes
     * unless useRoot and scoped storage apply.
     */
    public LocalFile(String path, boolean dir, long lastModified) {
        File file = new File(path);
        this.file = file;
        this.dir = dir;
        this.path = file.getAbsolutePath();
        this.cachedModified = lastModified;
    }

    /**
     * directAccess ends up true for paths on a known volume, direct-access paths or paths under
     * the direct-access prefix. Otherwise it is false, and getPermission starts loading the stat
     * line for the path.
     */
    protected LocalFile(String path) {
        this(new File(path));
        if (PathUtils2.getVolumePath(path) != null || PathUtils2.isDirectAccessPath(path) || path.startsWith(AppPaths.directAccessPrefix)) {
            this.directAccess = true;
        } else {
            this.directAccess = false;
        }
        getPermission();
    }

    /**
     * Matches the app's own files dir and the internal data path. mkdir, mkdirs and
     * getOutputStream keep java.io for these even when directAccess is false.
     */
    private boolean isInternalPath() {
        return this.path != null && (this.path.startsWith(App.appContext.getFilesDir().getAbsolutePath()) || this.path.startsWith(AppPaths.internalDataPath));
    }

    /**
     * Invalid paths are skipped, and so is any removal while a delete task runs.
     */
    private static void removeFromMedia(String path) {
        if (PathUtils2.isValidPath(path) && !isDeleteTaskActive()) {
            MediaScanner.removeFile(path);
        }
    }

    /**
     * Applies only on SDK 30 and later, to paths under the media or obb root. Paths under the
     * parent of appDataPath are excluded. With no current task the answer is true. For task types
     * 5 and 10 it is false unless data access is granted. Any exception yields false.
     */
    private boolean isAndroid11Restricted() {
        try {
            String normalized = PathUtils2.normalizePath(getAbsolutePath());
            if (AndroidVersion.getSdkInt() >= 30) {
                if (AppPaths.mediaRootPath != null && normalized.startsWith(PathUtils2.normalizePath(AppPaths.mediaRootPath)) || (AppPaths.obbRootPath != null && normalized.startsWith(PathUtils2.normalizePath(AppPaths.obbRootPath)))) {
                    if (normalized.startsWith(PathUtils2.normalizePath(PathUtils2.getParentPath(AppPaths.appDataPath)))) {
                        return false;
                    }
                    if (Task.getCurrentTask() == null) {
                        return true;
                    }
                    if ((Task.getCurrentTask().getTaskType() == 5 || Task.getCurrentTask().getTaskType() == 10) && !updateDataAccess()) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Grants access only for paths under the media root, and only when DocumentAccess reports
     * permission. Exceptions are printed and the latch keeps its current value.
     */
    private boolean updateDataAccess() {
        try {
            if (dataAccessGranted) {
                return true;
            }
            if (AndroidVersion.getSdkInt() >= 30 && AppPaths.mediaRootPath != null && PathUtils2.normalizePath(getAbsolutePath()).startsWith(PathUtils2.normalizePath(AppPaths.mediaRootPath)) && DocumentAccess.hasPermission(getAbsolutePath())) {
                dataAccessGranted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataAccessGranted;
    }

    /**
     * Children are deleted first, so the directory is empty before its own delete, and the first
     * child failure aborts with false. If the callback's filter rejects the directory itself, its
     * children may already be gone while the directory stays, and true is returned.
     */
    private boolean deleteDirectory(File file, DeleteCallback deleteCallback) {
        if (!deleteFiles(file.listFiles(), deleteCallback)) {
            return false;
        }
        // A failed java.io delete retries through deleteFallback. Success notifies the callback
        // and, when media sync is on, drops the media entry.
        if (deleteCallback == null || !deleteCallback.hasFilter() || deleteCallback.accept(file.getAbsolutePath())) {
            boolean delete = file.delete();
            if (!delete) {
                delete = deleteFallback(file);
            }
            if (delete) {
                if (deleteCallback != null) {
                    deleteCallback.onDeleted(BaseFile.createInstance(file.getAbsolutePath()));
                }
                if (DrawableUtils.isMediaSyncEnabled() && PathUtils2.isMediaPath(file.getAbsolutePath())) {
                    removeFromMedia(file.getAbsolutePath());
                }
            }
            return delete;
        }
        return true;
    }

    /**
     * A null array from listFiles counts as success. Files rejected by the filter are skipped and
     * also count as success. Any failure returns false at once, so reaching the end means every
     * attempted delete succeeded.
     */
    private boolean deleteFiles(File[] files, DeleteCallback deleteCallback) {
        if (files != null) {
            boolean deleted = true;
            for (File file : files) {
                if (file.isDirectory()) {
                    deleted = deleteDirectory(file, deleteCallback);
                    if (!deleted) {
                        return false;
                    }
                } else if (deleteCallback == null || !deleteCallback.hasFilter() || deleteCallback.accept(file.getAbsolutePath())) {
                    deleted = file.delete();
                    if (!deleted) {
                        deleted = deleteFallback(file);
                    }
                    if (!deleted) {
                        return false;
                    }
                    if (deleteCallback != null) {
                        deleteCallback.onDeleted(BaseFile.createInstance(file.getAbsolutePath()));
                    }
                    if (DrawableUtils.isMediaSyncEnabled() && PathUtils2.isMediaPath(file.getAbsolutePath())) {
                        removeFromMedia(file.getAbsolutePath());
                    }
                }
            }
            return deleted;
        }
        return true;
    }

    /**
     * True only when document routing is active, the path is not restricted and DocumentAccess
     * reports that the path exists. exists relies on this as its second existence check.
     */
    private boolean useSaf() {
        if (!this.forceRoot && (!useRoot || !AndroidVersion.isScopedStorage())) {
            return false;
        }
        if (PathUtils2.isRestrictedPath(this.path) || !DocumentAccess.exists(this.path)) {
            return false;
        }
        return true;
    }

    /**
     * Paths outside direct access ask FileOps first, and an exception there counts as not found.
     * If that finds nothing, java.io's exists decides.
     */
    private boolean existsLocally() {
        boolean found = false;
        if (!this.directAccess) {
            try {
                found = FileOps.exists(this.path);
            } catch (Exception unused) {
            }
        }
        if (!found) {
            return this.file.exists();
        }
        return found;
    }

    /**
     * Applies only to secondary-storage paths. On SDK 21 and later it deletes through
     * DocumentAccess and removes the media entry. Older SDKs use LegacyDocumentAccess. Any other
     * path returns false.
     */
    private boolean deleteFallback(File file) {
        if (AndroidVersion.getSdkInt() >= 11 && PathUtils2.isSecondaryStoragePath(file.getAbsolutePath())) {
            boolean deleted;
            if (AndroidVersion.getSdkInt() >= 21) {
                deleted = DocumentAccess.delete(file.getAbsolutePath(), file.isDirectory());
                if (deleted) {
                    removeFromMedia(file.getAbsolutePath());
                }
            } else {
                deleted = LegacyDocumentAccess.delete(file.getAbsolutePath(), file.isDirectory());
            }
            return deleted;
        }
        return false;
    }

    @Override
    public boolean isDir() {
        // For an unreadable path outside direct access, a cached permission string decides: "d" or
        // "e" means directory. Without one, the cached dir flag is used.
        if (!this.directAccess && !this.file.canRead()) {
            if (this.permission != null) {
                return this.permission.startsWith("e") || this.permission.startsWith("d");
            }
            return this.dir;
        }
        return this.dir;
    }

    @Override
    public boolean isLink() {
        // A permission starting with "e" makes this true and also makes isDir true.
        return this.permission != null && (this.permission.startsWith("l") || this.permission.startsWith("e"));
    }

    @Override
    public boolean exists() {
        // The document-access check runs only when the local check finds nothing.
        boolean existsLocally = existsLocally();
        return !existsLocally ? useSaf() : existsLocally;
    }

    @Override
    public String internalGetThumbnailUrl() {
        return getAbsolutePath();
    }

    public void setForceRoot(boolean forceRoot) {
        this.forceRoot = forceRoot;
    }

    /**
     * Paths outside direct access are created through FileOps. On success, a default "_rw_r__r__"
     * permission is cached if none is known.
     */
    @Override
    public boolean create() {
        if (!this.directAccess) {
            boolean created = FileOps.create(this.path, false);
            if (created && this.permission == null) {
                this.permission = "_rw_r__r__";
            }
            return created;
        }
        // Missing parent directories are created first, so file creation does not fail on a
        // missing folder.
        BaseFile parentDir = BaseFile.createInstance(this.file.getParentFile().getPath());
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        boolean created;
        // java.io is used when document routing is off or the file is already writable.
        // createNewFile returns false for an existing file, and an IOException is kept for
        // logging.
        if (!this.forceRoot && (!useRoot || !AndroidVersion.isScopedStorage()) || this.file.canWrite()) {
            IOException createError;
            try {
                created = this.file.createNewFile();
                createError = null;
            } catch (IOException e) {
                createError = e;
                created = false;
            }
            // Secondary storage retries through document access. The saved error is cleared, so
            // only a failure that was not retried gets logged.
            if (!created && AndroidVersion.getSdkInt() >= 11 && PathUtils2.isSecondaryStoragePath(this.path)) {
                created = AndroidVersion.getSdkInt() >= 21 ? DocumentAccess.create(this.path, false) : LegacyDocumentAccess.create(this.path, false);
                createError = null;
            }
            if (!created && createError != null) {
                Logger.error("LocalFile", "mFile.create() exception: path=" + this.file.getAbsolutePath(), createError);
            }
        } else {
            created = DocumentAccess.create(this.path, false);
        }
        // Runs whether or not creation succeeded; scanMedia ignores non-media paths.
        rescanSelf();
        return created;
    }

    @Override
    public long getChildId() {
        // Concatenates the boolean text with the path, so "/sdcard/DCIM" hashes as
        // "true/sdcard/DCIM" for a directory and "false/sdcard/DCIM" for a file, giving different
        // ids.
        return (isDir() + getAbsolutePath()).hashCode();
    }

    @Override
    public OutputStream getOutputStream(FileOptions fileOptions) {
        try {
            try {
                // Unwritable paths outside direct access, other than app-internal ones, open
                // through FileOps, and a default permission is cached when a stream comes back.
                if (!this.directAccess && !this.file.canWrite() && !isInternalPath()) {
                    OutputStream stream = FileOps.openOutputStream(this.path);
                    if (stream != null && this.permission == null) {
                        this.permission = "_rw_r__r__";
                    }
                    return stream;
                }
                // Under document routing, an unwritable and unrestricted file opens through
                // DocumentAccess with append false.
                if ((this.forceRoot || (useRoot && AndroidVersion.isScopedStorage())) && !this.file.canWrite() && !this.restricted) {
                    return DocumentAccess.openOutputStream(this.path, false);
                }
                long offset = 0;
                // The offset defaults to 0 when no options or no "offset" key are given.
                if (fileOptions != null && fileOptions.containsKey("offset")) {
                    offset = fileOptions.getLong("offset");
                }
                boolean append = true;
                try {
                    // A positive offset is passed to OffsetFileOutputStream. Otherwise
                    // FileOutputStream opens the file from the start.
                    if (offset > 0) {
                        return new OffsetFileOutputStream(this.file, fileOptions.getLong("offset"));
                    }
                    return new FileOutputStream(this.file);
                } catch (Exception e) {
                    // Outside secondary storage the open failure becomes a StorageException
                    // carrying the original message.
                    if (AndroidVersion.getSdkInt() < 11 || !PathUtils2.isSecondaryStoragePath(this.path)) {
                        throw new StorageException(e.getMessage());
                    }
                    OutputStream stream;
                    if (AndroidVersion.getSdkInt() >= 21) {
                        // The document fallback appends only when a positive offset was asked for;
                        // for example, offset 4096 gives append true, and offset 0 gives false.
                        if (offset <= 0) {
                            append = false;
                        }
                        stream = DocumentAccess.openOutputStream(this.path, append);
                    } else {
                        if (offset <= 0) {
                            append = false;
                        }
                        stream = LegacyDocumentAccess.openOutputStream(this.path, append);
                    }
                    return stream;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                throw new StorageException(e2);
            }
        } catch (Throwable thrown) {
            // Rethrows what the body threw, unchanged. StorageException is unchecked, so this
            // method needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Recurses depth-first and adds only non-directory paths; directories themselves are not
     * added. A null listing ends that branch. An exception is printed and stops that branch, and
     * paths collected so far stay in the list.
     */
    private static void collectFilePaths(BaseFile file, List<String> paths) {
        try {
            if (!file.isDir()) {
                paths.add(file.getAbsolutePath());
                return;
            }
            List<BaseFile> children = file.list();
            if (children == null) {
                return;
            }
            for (BaseFile child : children) {
                collectFilePaths(child, paths);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean delete() throws StorageException {
        return super.delete();
    }

    @Override
    public boolean delete(DeleteCallback deleteCallback) {
        boolean delete;
        // Unwritable paths outside direct access are deleted by FileOps with the same callback.
        if (!this.file.canWrite() && !this.directAccess) {
            return FileOps.delete(this.path, deleteCallback);
        }
        // deleteDirectory also handles a plain file: listFiles returns null for it, which counts
        // as success, and the file itself is then deleted.
        if (!this.forceRoot && (!useRoot || !AndroidVersion.isScopedStorage())) {
            delete = deleteDirectory(this.file, deleteCallback);
        } else if (this.file.canWrite()) {
            delete = deleteDirectory(this.file, deleteCallback);
        } else {
            // Document deletion prefers the tree URI when one was set. On success it notifies the
            // callback and removes media entries, without the media-sync check that the java.io
            // route makes.
            Uri uri = this.treeUri;
            if (uri != null) {
                delete = DocumentAccess.deleteByUri(uri);
            } else {
                delete = DocumentAccess.delete(this.path, this.dir);
            }
            if (delete) {
                if (deleteCallback != null) {
                    deleteCallback.onDeleted(BaseFile.createInstance(this.file.getAbsolutePath()));
                }
                if (PathUtils2.isMediaPath(this.file.getAbsolutePath())) {
                    removeFromMedia(this.file.getAbsolutePath());
                }
            }
        }
        return delete;
    }

    @Override
    public long length() {
        // For an existing file with length 0 or less that is unreadable outside direct access,
        // app.vfs.LocalFile is asked instead, and a negative answer becomes 0.
        if (this.file.exists()) {
            long length = this.file.length();
            if (length <= 0 && !this.directAccess && !this.file.canRead()) {
                long rootLength = app.vfs.LocalFile.fromPath(this.path).length();
                if (rootLength >= 0) {
                    return rootLength;
                }
                return 0;
            }
            return length;
        } else if (this.forceRoot || (useRoot && AndroidVersion.isScopedStorage())) {
            return DocumentAccess.getLength(this.path);
        } else {
            return 0L;
        }
    }

    @Override
    public String getAbsolutePath() {
        return this.file.getAbsolutePath();
    }

    @Override
    public String getAdaptivePath() {
        // A file reachable only through document access is described by its content URI string, or
        // null when no URI resolves. Every other file returns its absolute path.
        if ((this.forceRoot || (useRoot && AndroidVersion.isScopedStorage())) && !existsLocally() && useSaf()) {
            Uri uri = DocumentAccess.getUri(this.path);
            if (uri != null) {
                return uri.toString();
            }
            return null;
        }
        return getAbsolutePath();
    }

    @Override
    public String getDisplayPath() {
        return getAbsolutePath();
    }

    @Override
    public int getGid() {
        return this.gid;
    }

    @Override
    public long getDuration() {
        // Returns 0 for local files.
        return 0L;
    }

    @Override
    public int getUid() {
        return this.uid;
    }

    @Override
    public InputStream getInputStream(FileOptions fileOptions) {
        try {
            try {
                // Unreadable paths outside direct access read through FileOps.
                if (!this.directAccess && !this.file.canRead()) {
                    return FileOps.openInputStream(this.path);
                }
                // Under document routing, unreadable files open through DocumentAccess with the
                // offset; an offset of 0 is used when no options are given.
                if ((this.forceRoot || (useRoot && AndroidVersion.isScopedStorage())) && !this.file.canRead()) {
                    return DocumentAccess.openInputStream(this.path, fileOptions != null ? fileOptions.getLong("offset") : 0L);
                }
                // An "offset" key selects LocalFileInputStream; without one, FileInputStream opens
                // the file from the start.
                if (fileOptions != null && fileOptions.containsKey("offset")) {
                    return new LocalFileInputStream(this.file, fileOptions.getLong("offset"));
                }
                return new FileInputStream(this.file);
            } catch (Exception e) {
                // Direct-access failures become a StorageException. Other paths get one retry
                // through FileOps.
                if (this.directAccess) {
                    e.printStackTrace();
                    throw new StorageException(e);
                }
                return FileOps.openInputStream(this.path);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public long getLastAccessed() {
        return 0L;
    }

    @Override
    public long getCreatedTime() {
        return 0L;
    }

    @Override
    public String getLinkTarget() {
        // Only entries whose permission marks a link resolve. getCanonicalPath follows every link
        // in the chain, and an IOException yields null.
        try {
            if (!isLink()) {
                return null;
            }
            return this.file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getLastModified() {
        // Unreadable paths outside direct access ask FileOps each time without caching. If that
        // throws, the cached or local value is used.
        if (!this.directAccess && !this.file.canRead()) {
            try {
                return FileOps.getFileInfo(this.path).getLastModified();
            } catch (Exception unused) {
                // fall back to the cached or local value
            }
        }
        long cached = this.cachedModified;
        // Only a positive cached value counts, so a fetched 0 is stored but fetched again on the
        // next call.
        if (cached > 0) {
            return cached;
        }
        if (this.forceRoot || (useRoot && AndroidVersion.isScopedStorage())) {
            // Under document routing, an unwritable file takes its time from DocumentAccess;
            // otherwise java.io supplies it.
            if (!this.file.canWrite()) {
                this.cachedModified = DocumentAccess.getLastModified(this.path);
            } else {
                this.cachedModified = this.file.lastModified();
            }
        } else {
            this.cachedModified = this.file.lastModified();
        }
        return this.cachedModified;
    }

    @Override
    public String getName() {
        if (this.customName != null) {
            return this.customName;
        }
        String name = this.file.getName();
        // File.getName is empty for a path such as "/", and then PathUtils2.getFileName supplies
        // the name.
        return DrawableUtils.isEmpty(name) ? PathUtils2.getFileName(this.path) : name;
    }

    @Override
    public String getPath() {
        return this.file.getAbsolutePath();
    }

    public boolean isAppSpecificDir() {
        return isMediaAppDir() || isObbAppDir();
    }

    /**
     * True exactly one level below the media root. With a remainder of "/com.x", split gives ["",
     * "com.x"], length 2, so the result is true. "/com.x/files" gives 3, and the root itself gives
     * [""], so both are false. The prefix test is case-sensitive.
     */
    public boolean isMediaAppDir() {
        String mediaRootPath = AppPaths.mediaRootPath;
        if (mediaRootPath == null) {
            return false;
        }
        String root = PathUtils2.normalizePath(mediaRootPath);
        String current = PathUtils2.normalizePath(getAbsolutePath());
        return current.startsWith(root) && current.substring(root.length()).split("/").length == 2;
    }

    public boolean isObbRoot() {
        // Compares normalized paths ignoring case, unlike the case-sensitive prefix test in
        // isObbAppDir.
        return AppPaths.obbRootPath != null && PathUtils2.normalizePath(getAbsolutePath()).equalsIgnoreCase(PathUtils2.normalizePath(AppPaths.obbRootPath));
    }

    public boolean isObbAppDir() {
        String obbRootPath = AppPaths.obbRootPath;
        if (obbRootPath == null) {
            return false;
        }
        String root = PathUtils2.normalizePath(obbRootPath);
        String current = PathUtils2.normalizePath(getAbsolutePath());
        return current.startsWith(root) && current.substring(root.length()).split("/").length == 2;
    }

    @Override
    public String getPermission() {
        // Runs only outside direct access and only while no permission is cached. On the main
        // thread the work is posted to the main handler, so this call returns the old value,
        // possibly null, and a later call sees the result. Other threads parse it before
        // returning.
        if (!this.directAccess && DrawableUtils.isEmpty(this.permission)) {
            // Reads "permission uid gid" through native code
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String statLine = NativeUtils.k(LocalFile.this.path);
                    if (!DrawableUtils.isEmpty(statLine)) {
                        try {
                            // Splits on single spaces. A line "drwxr_xr_x 1000 1000" gives that
                            // permission, uid 1000 and gid 1000. If a number fails to parse, the
                            // fields set before it keep their new values.
                            String[] split = statLine.split(" ");
                            LocalFile.this.permission = split[0];
                            LocalFile.this.uid = Integer.parseInt(split[1]);
                            LocalFile.this.gid = Integer.parseInt(split[2]);
                        } catch (Exception unused2) {
                        }
                    }
                }
            };
            if (DrawableUtils.isMainThread()) {
                App.mainHandler.post(runnable);
            } else {
                runnable.run();
            }
        }
        return this.permission;
    }

    @Override
    public String getText() {
        return getAbsolutePath();
    }

    @Override
    public String getTitle() {
        return getName();
    }

    public boolean isMediaRoot() {
        return AppPaths.mediaRootPath != null && PathUtils2.normalizePath(getAbsolutePath()).equalsIgnoreCase(PathUtils2.normalizePath(AppPaths.mediaRootPath));
    }

    public boolean isAndroidRoot() {
        return isMediaRoot() || isObbRoot();
    }

    public void rescanSelf() {
        // Non-media paths are ignored by scanMedia.
        scanMedia(getAbsolutePath());
    }

    @Override
    public boolean mkdir() {
        // Outside direct access, app-internal paths excepted, the directory is created through
        // FileOps and a default "drwxr_xr_x" permission is cached on success.
        if (!this.directAccess && !isInternalPath()) {
            boolean created = FileOps.create(this.path, true);
            if (created && this.permission == null) {
                this.permission = "drwxr_xr_x";
            }
            return created;
        }
        // An existing directory returns false. The java.io route calls mkdirs, so missing parents
        // are created too. Secondary storage falls back to document creation when mkdirs fails.
        if (!this.forceRoot && (!useRoot || !AndroidVersion.isScopedStorage()) || this.file.canWrite()) {
            File file = new File(this.path);
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                if (!mkdirs && AndroidVersion.getSdkInt() >= 11 && PathUtils2.isSecondaryStoragePath(this.path)) {
                    if (AndroidVersion.getSdkInt() >= 21) {
                        return DocumentAccess.create(this.path, true);
                    }
                    mkdirs = LegacyDocumentAccess.create(this.path, true);
                }
                return mkdirs;
            }
            return false;
        }
        // Under document routing an existing path returns false; otherwise DocumentAccess.mkdirs
        // creates it.
        if (DocumentAccess.exists(this.path)) {
            return false;
        }
        return DocumentAccess.mkdirs(this.path);
    }

    @Override
    public boolean mkdirs() {
        // Outside direct access the work goes to app.vfs.LocalFile.mkdirs, and a default
        // "drwxr_xr_x" permission is cached on success.
        if (!this.directAccess && !isInternalPath()) {
            boolean created = app.vfs.LocalFile.fromPath(this.path).mkdirs();
            if (created && this.permission == null) {
                this.permission = "drwxr_xr_x";
            }
            return created;
        }
        // Same flow as mkdir, except the secondary-storage fallback calls the mkdirs variants.
        if (!this.forceRoot && (!useRoot || !AndroidVersion.isScopedStorage()) || this.file.canWrite()) {
            File file = new File(this.path);
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                if (!mkdirs && AndroidVersion.getSdkInt() >= 11 && PathUtils2.isSecondaryStoragePath(this.path)) {
                    if (AndroidVersion.getSdkInt() >= 21) {
                        return DocumentAccess.mkdirs(this.path);
                    }
                    mkdirs = LegacyDocumentAccess.mkdirs(this.path);
                }
                return mkdirs;
            }
            return false;
        }
        if (DocumentAccess.exists(this.path)) {
            return false;
        }
        return DocumentAccess.mkdirs(this.path);
    }

    @Override
    public boolean rename(String newPath) {
        // An invalid target path returns false before anything is touched.
        if (!PathUtils2.isValidPath(newPath)) {
            return false;
        }
        if (!this.directAccess) {
            // A FileOps rename updates file and path but makes no media-store update.
            if (FileOps.rename(this.path, newPath)) {
                this.path = (this.file = new File(newPath)).getAbsolutePath();
                return true;
            }
            return false;
        }
        boolean renamed;
        if (!this.forceRoot && (!useRoot || !AndroidVersion.isScopedStorage()) || this.file.canWrite()) {
            File target = new File(newPath);
            // An existing target blocks the rename unless it differs from this path only by letter
            // case; renaming a path onto itself also returns false.
            if (target.exists()) {
                if (newPath.equals(this.path) || !newPath.equalsIgnoreCase(this.path)) {
                    return false;
                }
                // A case-only rename goes through a temporary name
                File temp = new File(newPath + random.nextInt());
                renamed = this.file.renameTo(temp) && temp.renameTo(target);
            } else {
                // Missing parent directories of the target are created first, so a move into a new
                // folder can succeed.
                File parentDir = new File(PathUtils2.getParentPath(newPath));
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                renamed = this.file.renameTo(target);
            }
            // Secondary storage on SDK 21 and later retries through DocumentAccess with the full
            // new path.
            if (!renamed && AndroidVersion.getSdkInt() >= 18 && PathUtils2.isSecondaryStoragePath(this.path) && AndroidVersion.getSdkInt() >= 21) {
                renamed = DocumentAccess.rename(this.path, newPath);
            }
        } else {
            // With a tree URI the full new path is passed. Without one only the file name is
            // passed, so the entry is renamed inside its current folder.
            Uri uri = this.treeUri;
            if (uri != null) {
                renamed = DocumentAccess.renameByUri(uri, newPath);
            } else {
                renamed = DocumentAccess.rename(this.path, PathUtils2.getFileName(newPath));
            }
        }
        // Media updates run before this.path is reassigned, so the old path is still available to
        // them.
        if (renamed && PathUtils2.isMediaPath(this.path) && !isMoveTaskActive()) {
            if (BaseFile.createInstance(newPath).isDir()) {
                final String oldPath = this.path;
                // For a renamed directory a background thread drops the media entries under the
                // old folder and scans every file now under the new path. A scan failure requests
                // a full rescan.
                new Thread() {
                    @Override
                    public void run() {
                        String folder = oldPath;
                        // A slash is appended, so "/sdcard/Pics" becomes "/sdcard/Pics/" before
                        // the old folder's entries are removed.
                        if (!folder.endsWith("/")) {
                            folder = folder + "/";
                        }
                        ArrayList<String> paths = new ArrayList<>();
                        collectFilePaths(BaseFile.createInstance(newPath), paths);
                        try {
                            MediaScanner.removeFolder(folder);
                            MediaScanner.scanFiles(paths, null);
                        } catch (MediaScanException e) {
                            e.printStackTrace();
                            MediaScanFallback.requestRescan();
                        }
                    }
                }.start();
            } else {
                moveMediaEntry(this.path, newPath);
            }
        }
        if (renamed) {
            this.path = (this.file = new File(newPath)).getAbsolutePath();
        }
        return renamed;
    }

    @Override
    public void setGid(int gid) {
        this.gid = gid;
    }

    @Override
    public void setIsDir(boolean dir) {
        this.dir = dir;
    }

    @Override
    public void setLastModified(long time) {
        // Values of 1000 ms or less are ignored. Otherwise the cache takes the value whatever
        // setLastModified returns.
        if (time <= 1000) {
            return;
        }
        this.cachedModified = time;
        this.file.setLastModified(time);
    }

    @Override
    public void setName(String name) {
        this.customName = name;
    }

    @Override
    public void setPermission(String permission) {
        String current = this.permission;
        // Keeps the type character of the current permission and replaces the rest. With
        // "drwxr_xr_x" and "rw_r__r__" the result is "drw_r__r__". Nothing changes when either
        // string is empty, so this cannot set a first permission.
        if (!DrawableUtils.isEmpty(permission) && !DrawableUtils.isEmpty(current)) {
            this.permission = current.substring(0, 1) + permission;
        }
    }

    @Override
    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public void setUri(Uri uri) {
        this.treeUri = uri;
    }

    @Override
    public List list(FileFilter filter, FileOptions fileOptions) {
        try {
            // ADB paths list through AdbFile unless the current task has type 5 or 10. Any
            // exception here falls through to the local listing.
            if (AdbUtils.isAdbPath(PathUtils2.normalizePath(getAbsolutePath())) && (Task.getCurrentTask() == null
                    || Task.getCurrentTask().getTaskType() != 5
                    && Task.getCurrentTask().getTaskType() != 10)) {
                List list = AdbFile.fromPath(this.path).list(filter, fileOptions);
                if (list != null) {
                    Iterator iterator = list.iterator();
                    // Each ADB child gets this file as its parent.
                    while (iterator.hasNext()) {
                        ((AdbFile) iterator.next()).parent = this;
                    }
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On SDK 32, the media and obb roots are listed from installed packages. System apps are
        // skipped unless marked alwaysShow, and a child is added only if it exists, is not already
        // listed and passes the filter.
        if (AndroidVersion.getSdkInt() >= 32 && AndroidVersion.getSdkInt() < 33 && (this.inAndroidMedia || this.inAndroidObb)) {
            // Build the listing from installed packages
            List list = new ArrayList<>();
            AppInfoUtils.loadApps(App.appContext);
            for (AppInfoUtils.AppInfo app : (List<AppInfoUtils.AppInfo>) AppInfoUtils.getApps()) {
                if (!app.alwaysShow && app.isSystem()) {
                    continue;
                }
                LocalFile child = new LocalFile(getAbsolutePath() + "/" + app.packageName);
                if (child.exists() && !list.contains(child) && (filter == null || filter.accept(child))) {
                    list.add(child);
                }
            }
            return list;
        }
        Uri uri = null;
        // Document routing is off here. A path that is not an existing directory yields null.
        if (!this.forceRoot && (!useRoot || !AndroidVersion.isScopedStorage())) {
            if (this.file.exists() && this.file.isDirectory()) {
                // An unreadable directory outside direct access is listed by app.vfs.LocalFile,
                // and each child gets this file as its parent.
                if (!this.directAccess && !this.file.canRead()) {
                    List list = app.vfs.LocalFile.fromPath(this.path).list(filter, fileOptions);
                    if (list != null) {
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            ((app.vfs.LocalFile) iterator.next()).parent = this;
                        }
                    }
                    return list;
                }
                List list = new LinkedList<>();
                File[] files = this.file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        // Each child goes through the File constructor, which costs one
                        // isDirectory and one lastModified call per entry, before filtering.
                        LocalFile childFile = new LocalFile(child);
                        if (filter != null) {
                            if (filter.accept(childFile)) {
                                list.add(childFile);
                                // A child keeps direct access from its parent when the parent has
                                // it. Otherwise it gets direct access only if it lies on a known
                                // volume.
                                boolean childDirect = this.directAccess;
                                if (!childDirect) {
                                    if (PathUtils2.getVolumePath(child.getAbsolutePath()) != null) {
                                        childDirect = true;
                                    } else {
                                        childDirect = false;
                                    }
                                }
                                childFile.directAccess = childDirect;
                                childFile.parent = this;
                            }
                        } else {
                            list.add(childFile);
                            boolean childDirect = this.directAccess;
                            if (!childDirect) {
                                if (PathUtils2.getVolumePath(child.getAbsolutePath()) != null) {
                                    childDirect = true;
                                } else {
                                    childDirect = false;
                                }
                            }
                            childFile.directAccess = childDirect;
                            childFile.parent = this;
                        }
                    }
                }
                if (this.forceRoot || useRoot && AndroidVersion.isScopedStorage()) {
                    Uri tree = this.treeUri;
                    List docFiles;
                    if (tree != null) {
                        docFiles = DocumentAccess.listChildren(tree);
                    } else {
                        docFiles = DocumentAccess.listPathChildren(this.path);
                    }
                    if (docFiles != null) {
                        outer:
                        for (BaseFile docFile : (List<BaseFile>) docFiles) {
                            Iterator iterator = list.iterator();
                            while (iterator.hasNext()) {
                                if (docFile.getName().equals(((BaseFile) iterator.next()).getName())) {
                                    continue outer;
                                }
                            }
                            if (filter != null && !filter.accept(docFile)) {
                                continue;
                            }
                            list.add(docFile);
                        }
                    }
                }
                // On SDK 30 and later, listing the Android root adds the media root when it is not
                // already among the children.
                if (AndroidVersion.getSdkInt() >= 30 && new File(AppPaths.androidRootPath).getAbsolutePath().equals(getAbsolutePath())
                        && !list.contains(new LocalFile(AppPaths.mediaRootPath))) {
                    list.add(new LocalFile(AppPaths.mediaRootPath));
                }
                return list;
            }
            return null;
        }
        Task currentTask = Task.getCurrentTask();
        // Without document permission for this path, the result is an empty list if the current
        // task has type 5, or for a disk-usage listing while "du_ignore_android_data" is on (it
        // defaults to true).
        if (!DocumentAccess.hasPermission(this.path) && (currentTask != null && currentTask.getTaskType() == 5
                || fileOptions != null && fileOptions.getBoolean("byDiskusage") && AppSettings.getInstance().getBoolean("du_ignore_android_data", true))) {
            return new ArrayList<>();
        }
        String name = getName();
        // Roots on SDK 30 and later and app folders on SDK 32 and later get a specific URI, and
        // the obb variant overrides the media one.
        if (AndroidVersion.getSdkInt() >= 30 && isAndroidRoot()) {
            uri = DocumentAccess.getMediaRootUri(getName());
            if (isObbRoot()) {
                uri = DocumentAccess.getObbRootUri(getName());
            }
        } else if (AndroidVersion.getSdkInt() >= 32 && isAppSpecificDir()) {
            uri = DocumentAccess.getMediaAppUri(getName());
            if (isObbAppDir()) {
                uri = DocumentAccess.getObbAppUri(getName());
            }
        }
        // A null result triggers a retry inside a separate task.
        List list = DocumentAccess.listChildren(DocumentAccess.queryChildrenUri(this.path, name, uri, fileOptions));
        if (list == null) {
            list = new ArrayList<>();
            // If the options carry a task whose status is not 1, the empty list is returned
            // without a retry.
            if (fileOptions != null && fileOptions.containsKey("task")
                    && ((Task) fileOptions.get("task")).getTaskStatus() != 1) {
                return list;
            }
            try {
                // Retry the listing inside a separate task
                Task loader = new Task(App.taskContext) {
                    @Override
                    protected boolean task() {
                        // Repeats the URI choice, but passes a child name only for app folders and
                        // builds the URI with buildChildrenUri.
                        int sdk = AndroidVersion.getSdkInt();
                        String childName = null;
                        Uri childUri;
                        if (sdk >= 30 && LocalFile.this.isAndroidRoot()) {
                            childUri = DocumentAccess.getMediaRootUri(LocalFile.this.getName());
                            if (LocalFile.this.isObbRoot()) {
                                childUri = DocumentAccess.getObbRootUri(LocalFile.this.getName());
                            }
                        } else if (AndroidVersion.getSdkInt() >= 32 && LocalFile.this.isAppSpecificDir()) {
                            childName = LocalFile.this.getName();
                            childUri = DocumentAccess.getMediaAppUri(LocalFile.this.getName());
                            if (LocalFile.this.isObbAppDir()) {
                                childUri = DocumentAccess.getObbAppUri(LocalFile.this.getName());
                            }
                        } else {
                            childUri = null;
                        }
                        // The listing is stored in result slot 0.
                        setTaskResult(0, DocumentAccess.listChildren(DocumentAccess.buildChildrenUri(LocalFile.this.path, childName, childUri)));
                        return true;
                    }
                };
                loader.start(false);
                // A null result or null value leaves the empty list in place.
                TaskResult taskResult = loader.getTaskResult();
                if (taskResult != null) {
                    Object value = taskResult.value;
                    if (value != null) {
                        list = (List) value;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The document listing of the Android root also gets the media root added when it
                // is missing.
                if (new File(AppPaths.androidRootPath).getAbsolutePath().equals(getAbsolutePath())
                        && !list.contains(new LocalFile(AppPaths.mediaRootPath))) {
                    list.add(new LocalFile(AppPaths.mediaRootPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /** Throws a checked exception from a method that does not declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)" so the compiler
        // sees the method end.
        throw (T) thrown;
    }
}
