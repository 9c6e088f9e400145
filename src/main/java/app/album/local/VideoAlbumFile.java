package app.album.local;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.folders.FolderSettings;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.PathUtils;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.StorageException;
import app.vfs.VideoItem;

import app.vfs2.LocalFile;

import app.mediascan.PluginFolder;
import app.mediascan.ScanFolderManager;

import app.filter.FileFilter;

import app.media.MediaDurationSource;

import com.galnono.android.task.Task;

import lombok.SneakyThrows;

public class VideoAlbumFile extends AlbumEntry implements MediaDurationSource {

    /**
     * Columns read by listBucketFiles. Each one is looked up by name with getColumnIndexOrThrow,
     * so the order of this array is not relied on.
     */
    static final String[] PROJECTION =
            new String[]{
                    MediaStore.Video.Media._ID, /* 0 */
                    MediaStore.Video.Media.TITLE, /* 1 */
                    MediaStore.Video.Media.DATA, /* 2 */
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT,
            };

    /**
     * Set by most constructors. getContentResolver refills it when it is null, but queryBuckets
     * reads the field directly.
     */
    protected ContentResolver resolver = null;
    /**
     * Overwritten by every isValidVideoFile call, so it holds whichever path was checked last.
     */
    protected File file;
    /**
     * MediaStore _ID, set only by the ten-argument constructor. Without it, rename throws and
     * delete returns false.
     */
    private String mediaId = null;
    /**
     * Starts true, so an entry built from a url alone counts as a directory.
     */
    private boolean isDirectory = true;
    private int sortIndex = -1;
    private long size;
    private String displayName = null;
    private long lastModifiedTime = 0;
    private long lastAccessedTime = 0;
    /**
     * -1 means unknown. On a bucket entry from queryBuckets it holds the longest duration among
     * the bucket's rows.
     */
    public long duration = -1;
    public long width = 0;
    public long height = 0;
    /**
     * LocalFile over the real path. When present, it supplies absolute path, times and streams
     * ahead of the stored fields.
     */
    private BaseFile delegate = null;
    /**
     * Filled row by row in queryBuckets, then copied into the "child_count" and "child_size"
     * extras.
     */
    private int childCount = 0;
    private long childSize = 0;

    /**
     * Returns false when external storage isn't mounted. A path that no longer exists counts as
     * deleted, so deleteVideo still clears its VideoItem record.
     */
    @SneakyThrows
    private boolean deleteFile(String path) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        BaseFile file = BaseFile.createInstance(path);
        if (file.exists()) {
            return file.delete();
        } else {
            return true;
        }
    }

    private List collectAlbums(List result, boolean needSort) {
        for (PluginFolder plugin : (List<PluginFolder>) ScanFolderManager.getInstance().withThumbnailPrefix("videoscan://")) {
            if (result.contains(plugin)) {
                continue;
            }
            if (plugin.getAbsolutePath().equals("pic://")) {
                continue;
            }
            // When stats is null, no extras are set, and such a folder adds nothing to the others
            // totals.
            PluginFolder.FolderStats stats = plugin.getStats(FileFilter.DEFAULT);
            if (stats != null) {
                plugin.putExtra("child_count", stats.count);
                plugin.putExtra("child_size", stats.size);
            }

            result.add(plugin);
        }

        // Each album that equals an entry of FolderSettings' list goes to topAlbums, and all the
        // rest collect under one fv_others album appended last.
        if (needSort) {
            List<BaseFile> topList = FolderSettings.getInstance().getFolders();
            if (topList != null && topList.size() > 0) {
                List<BaseFile> topAlbums = new ArrayList<>();
                List<BaseFile> others = new ArrayList<>();
                for (BaseFile file : ((List<BaseFile>) result)) {
                    boolean find = false;
                    for (BaseFile top : topList) {
                        if (top.equals(file)) {
                            find = true;
                        }
                    }
                    if (find) {
                        topAlbums.add(file);
                    } else {
                        others.add(file);
                    }
                }
                if (others.size() > 0) {
                    // Made without a parentDir, so it has no delegate and its path ends in
                    // fv_others, which makes isOthersBucket true.
                    VideoAlbumFile otherAlbum = new VideoAlbumFile(bucketPathForName("fv_others"), null, true, ResourceHelper.getString(R.string.setting_other));
                    otherAlbum.children = others;
                    // No delegate and no stored time, so this call scans the children and caches
                    // the newest child time in lastModifiedTime.
                    otherAlbum.getLastModified();
                    try {
                        int count = 0;
                        long childSize = 0;
                        for (int i = 0; i < others.size(); i++) {
                            BaseFile file = others.get(i);
                            // An entry without these extras adds nothing to the totals.
                            Integer extraCount = (Integer) file.getExtra("child_count");
                            Long extraSize = (Long) file.getExtra("child_size");
                            if (extraCount != null)
                                count += extraCount;
                            if (extraSize != null)
                                childSize += extraSize;
                        }
                        // Example: two others with child_count 3 and 5 and child_size 100 and 250
                        // give 8 and 350.
                        otherAlbum.putExtra("child_count", count);
                        otherAlbum.putExtra("child_size", childSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    topAlbums.add(otherAlbum);
                }

                // With a single entry (only the others album, or one pinned album and no others)
                // the ungrouped result is returned instead.
                if (topAlbums.size() > 1) {
                    return topAlbums;
                }
            }
        }

        return result;
    }


    /**
     * Url-only entry: no filePath and no delegate, so getAbsolutePath falls back to the url, and
     * the name is the url's last segment.
     */
    public VideoAlbumFile(String url) {
        this.url = url;
        resolver = com.galnono.android.App.context.getContentResolver();
        displayName = PathUtils2.getName(url);
    }

    public static String getTopAlbumPath() {
        return bucketPathForName("fv_top");
    }

    /**
     * True only when the text after the 22-character prefix is exactly fv_top. A numeric bucket or
     * fv_others gives false.
     */
    public static boolean isTopAlbumPath(String url) {
        if (!PathUtils2.isVideoAlbumPath(url)) {
            return false;
        }
        // skip the "album://video/buckets/" prefix
        String subPath = url.substring(22);
        if (TextUtils.isEmpty(subPath))
            return false;
        return subPath.equals("fv_top");
    }

    /**
     * Returns null rather than an entry for any path that isn't a video album path.
     */
    public static VideoAlbumFile fromPath(String path) {
        if (!PathUtils2.isVideoAlbumPath(path)) {
            return null;
        }
        return new VideoAlbumFile(path);
    }

    /**
     * Used for bucket albums, where parentDir is the folder holding the videos, and for the others
     * album, where it is null.
     */
    public VideoAlbumFile(String albumUrl, String parentDir, boolean isDirectory, String displayName) {
        this.resolver = com.galnono.android.App.context.getContentResolver();
        this.url = albumUrl;
        this.filePath = parentDir;
        if (parentDir != null) {
            delegate = new LocalFile(parentDir, isDirectory, 0);
        }
        // isDirectory also decides whether this entry is a directory. A delegate exists only
        // when parentDir is given.
        this.isDirectory = isDirectory;
        this.displayName = displayName;
    }

    /**
     * Used by listBucketFiles for single videos. A non-null absPath gives the entry a LocalFile
     * delegate.
     */
    public VideoAlbumFile(String mediaId, String path, String absPath, String name, boolean isDirectory, long size, long lastModified, long duration, long width, long height) {
        this.mediaId = mediaId;
        this.url = path;
        this.filePath = absPath;
        this.displayName = name;
        this.lastModifiedTime = lastModified;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.size = size;
        this.isDirectory = isDirectory;

        if (absPath != null) {
            delegate = new LocalFile(absPath, isDirectory, 0);
        }
    }

    private String resolvePath(String path) {
        return PathUtils.resolve(path);
    }

    private static String bucketPath(long id) {
        return String.format("album://video/buckets/%s", id);
    }

    private static String bucketPathForName(String id) {
        return String.format("album://video/buckets/%s", id);
    }

    private ContentResolver getContentResolver() {
        if (resolver == null) {
            resolver = com.galnono.android.App.context.getContentResolver();
        }

        return resolver;
    }


    /**
     * Example: 1920 and 1080 give "1920x1080". If either side is 0, the result is "N/A".
     */
    public String getResolution() {
        if (width != 0 && height != 0) {
            return "" + width + "x" + height;
        } else {
            return "N/A";
        }
    }

    /**
     * Resolves the id to a source path and renames that file to newPath. On success it updates the
     * name, filePath and delegate, and writes the new TITLE and DATA to the MediaStore row with
     * that _ID. The MediaStore row changes only after the file rename succeeds.
     */
    protected boolean renameVideo(String id, String newPath) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        String sourcePath = resolvePath(id);
        if (DrawableUtils.isEmptyPath(sourcePath)) {
            return false;
        }
        File sourceFile = new File(sourcePath);
        File desFile = new File(newPath);
        if (!sourceFile.exists()) {
            return false;
        }
        if (sourceFile.renameTo(desFile)) {
            displayName = PathUtils2.getName(newPath);
            filePath = newPath;
            if (delegate != null) {
                delegate = new LocalFile(filePath, isDirectory, 0);
            }
            // Matches the single row whose _ID is this entry's id.
            String where = MediaStore.Video.Media._ID + "=" + id;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, PathUtils2.toTitle(displayName));
            values.put(MediaStore.Video.Media.DATA, newPath);
            ContentResolver cr = getContentResolver();
            cr.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, where, null);
            return true;
        }

        return false;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean create() throws StorageException {

        return false;
    }

    @Override
    public boolean delete(DeleteCallback callback) throws StorageException {
        // The callback is not used. Only entries with a MediaStore id can be deleted.
        if (mediaId != null)
            return deleteVideo(mediaId);
        return false;

    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public String getAbsolutePath() {
        // Prefers the delegate's path, then filePath, then the album url itself.
        if (delegate != null)
            return delegate.getAbsolutePath();
        if (filePath != null)
            return filePath;
        return this.url;
    }

    @Override
    public long getCreatedTime() {
        if (delegate != null)
            return delegate.getCreatedTime();
        else
            return 0;
    }

    @Override
    public String getDisplayPath() {
        return this.url;
    }

    @Override
    public InputStream getInputStream(FileOptions options) throws StorageException {
        if (delegate != null)
            return delegate.getInputStream(options);
        else
            return null;
    }

    @Override
    public long getLastAccessed() {
        // Until setLastAccessed stores a time, this falls back to getLastModified().
        if (lastAccessedTime > 0)
            return lastAccessedTime;
        return getLastModified();
    }

    @Override
    public long getLastModified() {
        // Order: delegate time, then any stored time, then, for the others bucket only, the newest
        // child time, which is cached. Bucket entries from queryBuckets have a delegate, so the
        // value stored by setLastModified is not returned for them.
        if (delegate != null) {
            return delegate.getLastModified();
        }
        if (lastModifiedTime != 0)
            return lastModifiedTime;
        if (isOthersBucket() && children != null) {
            for (BaseFile file : ((List<BaseFile>) children)) {
                long time = file.getLastModified();
                if (file.getLastModified() > lastModifiedTime)
                    lastModifiedTime = time;
            }
        }
        return lastModifiedTime;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getName() {
        // A name set by a constructor, setName or rename wins over the last segment of the
        // absolute path.
        if (displayName != null) {
            return displayName;
        }
        return PathUtils2.getName(getAbsolutePath());
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) throws StorageException {
        if (delegate != null)
            return delegate.getOutputStream(options);
        else
            return null;
    }

    @Override
    public String getPath() {
        return this.url;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String internalGetThumbnailUrl() {
        // Directories pass their album url for thumbnails, and single videos pass their file path.
        if (isDir())
            return this.url;
        return this.getAbsolutePath();
    }

    @Override
    public boolean isDir() {
        return isDirectory;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public boolean isPinned() {
        // The others bucket always counts as pinned. Any other entry is pinned when it equals an
        // entry of FolderSettings' folder list.
        if (isOthersBucket())
            return true;

        List<BaseFile> topList = FolderSettings.getInstance().getFolders();
        for (BaseFile file : topList) {
            if (file.equals(this))
                return true;
        }
        return false;
    }

    @Override
    protected List listRoot(FileFilter filter) {
        // Root listing: all buckets plus plugin folders, without the pinned/others regrouping.
        return queryBuckets(filter, false);
    }

    @Override
    public long length() {
        return size;
    }

    @Override
    protected List listBucketFiles(FileFilter filter, String bucketId, int offset, int to, String albumUrl) {
        // fv_top reruns the grouped query. fv_others uses its own children when collectAlbums set
        // them, or else finds the others album in a fresh grouped query. If there is none, it
        // returns an empty list.
        if (bucketId != null) {
            if (bucketId.equals("fv_top")) {
                return queryBuckets(filter, true);
            } else if (bucketId.equals("fv_others")) {
                if (children != null)
                    return children;
                List albums = queryBuckets(filter, true);
                for (BaseFile file : (List<BaseFile>) albums) {
                    if (file instanceof VideoAlbumFile && ((VideoAlbumFile) file).isOthersBucket()) {
                        return ((VideoAlbumFile) file).children;
                    }
                }
                return new LinkedList();
            }
        }

        // Every other bucket id is matched directly against the bucket_id column.
        Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, "bucket_id=" + bucketId, null, null);
        List files = new LinkedList();
        // A null cursor yields an empty list.
        if (c == null) {
            return files;
        }
        int count = 0;
        int ix_id = 0;
        try {
            while (c.moveToNext()) {
                count++;
                // Rows whose 1-based count is below offset are skipped, so an offset of 0 or 1
                // skips nothing.
                if (count < offset) {
                    continue;
                }
                // The count is 1-based and counts rows before they are filtered, so skipped rows
                // still use up positions. The row where count equals "to" is never added, so
                // "to" acts as an exclusive end: offset 3 with to=10 yields at most rows 3
                // through 9. A "to" of -1 means no end.
                if (to != -1 && count == to) {
                    return files;
                }

                // ix_id is reused below for DATE_MODIFIED, so lastModifiedTime is read through the
                // reassigned index.
                ix_id = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID);

                String id = c.getString(ix_id);
                String url = String.format("album://video/buckets/%s/%s", bucketId, id);
                int ix_data = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                String absPath = c.getString(ix_data);
                String displayName = PathUtils2.getName(absPath);
                int ix_size = c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                long size = c.getLong(ix_size);

                ix_id = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
                long duration = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long width = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                long height = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                long lastModifiedTime = c.getLong(ix_id);
                // Rows with no path, or whose file is missing or is a directory, are dropped after
                // being counted.
                if (TextUtils.isEmpty(absPath) || !isValidVideoFile(absPath)) {
                    continue;
                }
                // DATE_MODIFIED is in seconds and is scaled to milliseconds, e.g. 1700000000
                // becomes 1700000000000. The MediaStore id becomes mediaId, which is what
                // rename and delete require.
                VideoAlbumFile vf = new VideoAlbumFile(id, url, absPath, displayName, false, size, lastModifiedTime * 1000, duration, width, height);
                // The filter sees the finished entry. A null filter accepts every row.
                if (filter != null && !filter.accept(vf)) {
                    continue;
                }
                files.add(vf);
            }

        } finally {
            // Runs on the early return at "to" as well, so the cursor is always closed.
            c.close();
        }

        return files;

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
    public boolean isOthersBucket() {
        if (!PathUtils2.isVideoAlbumPath(url)) {
            return false;
        }
        // skip the "album://video/buckets/" prefix
        String subPath = url.substring(22);
        if (TextUtils.isEmpty(subPath))
            return false;
        return subPath.equals("fv_others");
    }


    /**
     * True only for an existing path that is not a directory. Any exception while checking gives
     * false.
     */
    protected boolean isValidVideoFile(String filePath) {
        try {
            file = new File(filePath);
            if (!file.isDirectory()) {
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    @SneakyThrows
    public boolean rename(String newName) {
        // SneakyThrows lets the checked StorageException escape although the method doesn't
        // declare it. newName goes to renameVideo as the full destination path.
        if (mediaId == null)
            throw new StorageException(new UnsupportedOperationException());

        return renameVideo(mediaId, newName);
    }

    protected boolean deleteVideo(String path) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        String filePath = resolvePath(path);
        if (DrawableUtils.isEmptyPath(filePath)) {
            return false;
        }
        if (deleteFile(filePath)) {
            VideoItem.fromPath("video://").remove(filePath);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setLastAccessed(long time) {
        super.setLastAccessed(time);
        lastAccessedTime = time;
    }

    @Override
    public void setLastModified(long time) {
        lastModifiedTime = time;

    }

    @Override
    public void setName(String newName) {
        this.displayName = newName;
    }


    /**
     * One pass over all external videos. The first usable row of a bucket creates the album, using
     * that row's parent folder as its path, and later rows add to its count and size and keep the
     * longest duration. Example: rows of bucket 7 with sizes 100 and 200 and durations 5000 and
     * 9000 give count 2, size 300 and duration 9000.
     */
    protected List queryBuckets(FileFilter filter, boolean needSort) {
        Cursor cursor = MediaStore.Video.query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE});
        List files = new LinkedList();
        if (cursor == null) {
            return files;
        }
        try {
            // Checked on every row. When the task stops, the rows read so far still get extras and
            // go through collectAlbums.
            Task task = Task.getCurrentTask();
            int ix_bucket_id = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            int ix_bucket_name = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int ix_data = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int ix_size = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
            int ix_modifyTime = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
            int ix_duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            HashMap<Long, VideoAlbumFile> albumsByBucket = new HashMap<Long, VideoAlbumFile>();
            while (cursor.moveToNext()) {
                if (task != null && (task.isStopping() || task.isTaskFinish())) {
                    break;
                }
                long bucketId = cursor.getLong(ix_bucket_id);
                long duration = cursor.getLong(ix_duration);
                if (!albumsByBucket.containsKey(bucketId)) {
                    String bucketName = cursor.getString(ix_bucket_name);
                    String dataPath = cursor.getString(ix_data);
                    String absPath = PathUtils2.getParentDir(dataPath);
                    // Skipped rows leave the bucket absent from the map, so a later valid row of
                    // the same bucket can still create it. Skipped rows are not counted.
                    if (DrawableUtils.isEmptyPath(absPath))
                        continue;
                    if (!isValidVideoFile(dataPath))
                        continue;

                    VideoAlbumFile vf = new VideoAlbumFile(bucketPath(bucketId), absPath, true, bucketName);
                    vf.setLastModified(cursor.getLong(ix_modifyTime));
                    vf.setDuration(duration);
                    vf.childCount++;
                    vf.childSize += cursor.getLong(ix_size);
                    albumsByBucket.put(bucketId, vf);
                    files.add(vf);
                } else {
                    VideoAlbumFile vf = albumsByBucket.get(bucketId);
                    vf.childCount++;
                    vf.childSize += cursor.getLong(ix_size);
                    if (duration > vf.getDuration()) {
                        vf.setDuration(duration);
                    }
                }
            }

            // collectAlbums and the others totals read these extras, not the fields, so they must
            // be set first.
            for (BaseFile file : (List<BaseFile>) files) {
                file.putExtra("child_count", ((VideoAlbumFile) file).childCount);
                file.putExtra("child_size", ((VideoAlbumFile) file).childSize);
            }

            // Runs inside the try, so the cursor stays open until grouping finishes and is closed
            // even if grouping throws.
            files = collectAlbums(files, needSort);
        } finally {
            cursor.close();
        }

        return files;
    }
}
