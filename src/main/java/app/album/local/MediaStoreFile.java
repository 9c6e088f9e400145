package app.album.local;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import pin.PinManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.PathUtils;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.MusicFile;
import app.vfs.StorageException;

import app.vfs2.LocalFile;

import app.mediascan.PluginFolder;
import app.mediascan.ScanFolderManager;

import app.filter.FileFilter;

import app.media.MediaDurationSource;

import com.galnono.android.App;
import com.galnono.android.task.Task;

public class MediaStoreFile extends AlbumEntry implements MediaDurationSource {
    
    /**
     * Projection for the per-row query in listBucketFiles; that method looks each column up by
     * name with getColumnIndexOrThrow, so removing a column here makes it throw.
     */
    static final String[] MEDIA_COLUMNS =  {
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.SIZE,
        MediaStore.Audio.Media.DATE_MODIFIED,
        MediaStore.Audio.Media.MIME_TYPE,
        MediaStore.Audio.Media.ALBUM,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.DURATION,
    };
    
    
    
    protected ContentResolver resolver = null;
    
    
    
    /**
     * MediaStore row id; set only by the row constructor, and its presence is what lets delete and
     * rename act on a single file instead of a bucket.
     */
    private String mediaId = null;
    
    private int index = -1;
    
    private String displayName = null;
    
    /**
     * Zero means unknown: getLastModified then falls back to the others-bucket computation and
     * caches the result here.
     */
    private long modifiedTime = 0;
    
    private long size = 0;
    
    /**
     * Defaults to true, so an object built from a bare url is treated as a bucket.
     */
    private boolean directory = true;
    
    /**
     * LocalFile over filePath, present only when a path was given; path, time and stream queries
     * go to it first.
     */
    private BaseFile delegate = null;
    
    /**
     * Counters filled row by row in queryBuckets and then copied into the child_count and
     * child_size extras.
     */
    private int childCount = 0;
    
    private long childSize = 0;
    
    public String title;
    public String artist;
    public String album;
    public long duration;
    
    /**
     * Holds the last path checked by isExistingFile.
     */
    protected File scannedFile;
    
    /**
     * Url-only form: no path and no delegate, so getAbsolutePath returns the url and the name is
     * the url's last segment.
     */
    public MediaStoreFile(String uri) {
        url = uri;
        resolver = App.context.getContentResolver();
        displayName = PathUtils2.getFileName(url);
    }
    
    
    public static String getTopUrl() {
        return bucketUrlByName("fv_top");
    }
    
    public static boolean isTopPath(String path) {
        if (!PathUtils2.isAlbumPath(path))
            return false;
        
        // skip the "album://audio/buckets/" prefix
        String bucketName = path.substring(22);
        if (!TextUtils.isEmpty(bucketName) && bucketName.equals("fv_top")) {
            return true;
        }
        return false;
    }
    
    public static MediaStoreFile fromPath(String path) {
        
        if (!PathUtils2.isAlbumPath(path))
            return null;
        
        return new MediaStoreFile(path);
    }
    
    /**
     * Returns false when external storage is not mounted and true when the file is already gone,
     * so a missing file counts as deleted.
     */
    private boolean deleteLocalFile(String file) throws StorageException {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }
        
        BaseFile targetFile = BaseFile.createInstance(file);
        if (!targetFile.exists()) {
            return true;
        }
        return targetFile.delete();
    }
    
    private List groupBuckets(List children, boolean filterOthers) {
        List<PluginFolder> buckets = ScanFolderManager.getInstance().withThumbnailPrefix("musicscan://");
        for (PluginFolder bucket : buckets) {
            if (!children.contains(bucket) && !bucket.getAbsolutePath().equals("pic://")) {
                PluginFolder.FolderStats stats = bucket.getStats(FileFilter.DEFAULT);
                if (stats != null) {
                    bucket.putExtra("child_count", stats.count);
                    bucket.putExtra("child_size", stats.size);
                }
                children.add(bucket);
            }
        }
        
        if (filterOthers) {
            List<BaseFile> pinned = PinManager.getInstance().getPinnedList();
            if (pinned != null && pinned.size() > 0) {
                List pinned_files = new ArrayList();
                List others = new ArrayList();
                for (BaseFile c : (List<BaseFile>) children) {
                    boolean find = false;
                    for (BaseFile p : pinned) {
                        if (p.equals(c)) {
                            find = true;
                        }
                    }
                    
                    if (!find) {
                        others.add(c);
                    } else
                        pinned_files.add(c);
                }
                
                if (others.size() > 0) {
                    
                    String othersUrl = bucketUrlByName("fv_others");
                    // Built with a null path so it has no delegate; children must be set before
                    // getLastModified, which then caches the newest child time.
                    MediaStoreFile others_album = new MediaStoreFile(othersUrl, null, true, ResourceHelper.getString(R.string.setting_other));
                    others_album.children = others;
                    others_album.getLastModified();
                    try {
                        int count_c = 0;
                        long size_c = 0;
                        for (BaseFile f : (List<BaseFile>) others) {
                            // An entry without these extras adds nothing to the totals.
                            Integer extraCount = (Integer) f.getExtra("child_count");
                            Long extraSize = (Long) f.getExtra("child_size");
                            if (extraCount != null)
                                count_c += extraCount;
                            if (extraSize != null)
                                size_c += extraSize;
                        }
                        
                        others_album.putExtra("child_count", count_c);
                        others_album.putExtra("child_size", size_c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pinned_files.add(others_album);
                }
                
                // A grouping of one entry would hide everything behind a single folder, so it only
                // replaces the list when it holds at least two.
                if (pinned_files.size() > 1)
                    children = pinned_files;
            }
        }
        return children;
    }
    
    private String toLocalPath(String mediaPath) {
        
        return PathUtils.getMediaPath(mediaPath);
    }
    
    private static String bucketUrlById(long id) {
        return String.format("album://audio/buckets/%s", id);
    }
    
    private static String bucketUrlByName(String name) {
        return String.format("album://audio/buckets/%s", name);
    }
    
    /**
     * Reads every external audio row unsorted and merges rows with the same bucket id through
     * bucketMap, keeping buckets in first-seen order. The first usable row of a bucket supplies
     * its parent folder, name and modified time; each row adds one to the count and its size, and
     * the bucket keeps the longest duration seen.
     */
    private List queryBuckets(FileFilter fileFilter, boolean filterOthers) {
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.BUCKET_ID,
                MediaStore.Audio.Media.BUCKET_DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE }, null, null, 
                null
                );
        List buckets = new LinkedList();
        // A null cursor from the provider yields an empty root rather than an exception.
        if (cursor == null) {
            return buckets;
        }
        try {
            Task task = Task.getCurrentTask();
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_ID);
            int bucketNameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_DISPLAY_NAME);
            int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int sizeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int modTimeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            Map<Long, MediaStoreFile> bucketMap = new HashMap<Long, MediaStoreFile>();
            while (cursor.moveToNext()) {
                // Stops early when the running task is stopping or finished; the buckets gathered
                // so far are still tagged and grouped.
                if (task != null) {
                    if (task.isStopping() || task.isTaskFinish()) {
                        break;
                    }
                }
                
                long id = cursor.getLong(idColumn);
                long duration = cursor.getLong(durationColumn);
                if (!bucketMap.containsKey(id)) {
                    String name = cursor.getString(bucketNameColumn);
                    
                    String data = cursor.getString(dataColumn);
                    String parent = PathUtils2.getParentPath(data);
                    
                    // A row is skipped only while its bucket is not yet known; rows after the
                    // bucket exists are counted without the path and existence checks.
                    if (DrawableUtils.isEmpty(parent)) {
                        continue; // invalid path
                    }
                    
                    if (!isExistingFile(data)) {
                        continue;
                    }
                    
                    MediaStoreFile bucket = new MediaStoreFile(bucketUrlById(id), parent, true, name);
                    bucket.setLastModified(cursor.getLong(modTimeColumn));
                    bucket.setDuration(duration);
                    bucket.childCount++;
                    bucket.childSize += cursor.getLong(sizeColumn);
                    bucketMap.put(id, bucket);
                    buckets.add(bucket);
                } else {
                    // Example: rows of sizes 100 and 250 with durations 3000 and 5000 leave
                    // childCount 2, childSize 350 and duration 5000.
                    MediaStoreFile bucket = bucketMap.get(id);
                    bucket.childCount++;
                    bucket.childSize += cursor.getLong(sizeColumn);
                    if (duration > bucket.getDuration())
                        bucket.setDuration(duration);
                }
                
            }
            
            // Extras carry the totals because groupBuckets and plugin folders share them through
            // BaseFile, not through these fields.
            for (BaseFile p : (List<BaseFile>) buckets) {
                p.putExtra("child_count", ((MediaStoreFile) p).childCount);
                p.putExtra("child_size", ((MediaStoreFile) p).childSize);
            }
            return groupBuckets(buckets, filterOthers);
        } finally {
            cursor.close();
        }
    }
    
    /**
     * The row constructor does not set resolver, so this fills it lazily before first use.
     */
    private ContentResolver getResolver() {
        if (resolver == null)
            resolver = App.context.getContentResolver();
        return resolver;
    }
    
    /**
     * newName is used as a full target path, both for File and for filePath. The disk rename runs
     * first, so MediaStore is updated only after it succeeds; a mounted-storage, path or existence
     * failure returns false with nothing changed.
     */
    protected boolean renameLocal(String mediaId, String newName) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }
        
        String path = toLocalPath(mediaId);
        if (DrawableUtils.isEmpty(path)) {
            return false;
        }
        
        File file = new File(path);
        File newFile = new File(newName);
        
        if (!file.exists()) {
            return false;
        }
        
        if (!file.renameTo(newFile)) {
            return false;
        }
        displayName = PathUtils2.getFileName(newName);
        this.filePath = newName;
        // The delegate is rebuilt only if one existed, so it keeps pointing at the file under its
        // new path.
        if (delegate != null) {
            delegate = new LocalFile(filePath, directory, 0);
        }
        String selection = MediaStore.Audio.Media._ID + "=?";
        ContentValues values = new ContentValues();
        // Title becomes the new name without its extension and DATA the new path, matched on the
        // row's _ID.
        values.put(MediaStore.Audio.Media.TITLE, PathUtils2.removeExtension(displayName));
        values.put(MediaStore.Files.FileColumns.DATA, newName);
        getResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, selection, new String[] { mediaId });
        return true;
    }
    
    /**
     * Row form used by listBucketFiles; modified time is expected in milliseconds, and a null path
     * leaves the object without a delegate.
     */
    public MediaStoreFile(String mediaId, String bucketUrl, String path, String displayName, boolean directory, long size, long lastModifiedTime,
            String title, String artist, String album, long duration) {
        this.mediaId = mediaId;
        url = bucketUrl;
        filePath = path;
        this.displayName = displayName;
        modifiedTime = lastModifiedTime;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.size = size;
        this.directory = directory;
        if (path != null)
            delegate = new LocalFile(filePath, directory, lastModifiedTime);
    }
    
    public MediaStoreFile(String uri, String path, boolean directory, String displayName) {
        resolver = App.context.getContentResolver();
        url = uri;
        filePath = path;
        
        if (path != null) {
            delegate = new LocalFile(filePath, directory, 0);
        }
        this.directory = directory;
        this.displayName = displayName;
    }
    
    public void setDuration(long duration) {
        this.duration = duration;
        
    }
    
    /**
     * This tree only mirrors MediaStore, so create, mkdir and mkdirs all report failure and exists
     * always reports true.
     */
    @Override
    public boolean create() {
        
        return false;
    }
    
    /**
     * A single row deletes its media file. A bucket deletes each child and returns true whatever
     * the children report. The others bucket refuses. Any exception is rethrown unchanged through
     * sneakyThrow.
     */
    @Override
    public boolean delete(DeleteCallback callback) {
        try {
            if (mediaId != null) {
                return deleteMedia(mediaId);
            }
            if (!directory)
                return false;
            
            if (isOthersBucket()) {
                throw new StorageException(new UnsupportedOperationException());
            } 
            
            List<BaseFile> children = list();
            if (children != null) {
                for (BaseFile c : children) {
                    c.delete();
                }
            }
            return true;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public boolean exists() {
        return true;
    }
    
    /**
     * Prefers the delegate's path, then the raw filePath, then the album url, so url-only buckets
     * still return something.
     */
    @Override
    public String getAbsolutePath() {
        if (delegate != null)
            return delegate.getAbsolutePath();
        if (filePath != null)
            return filePath;
        
        return url;
    }
    
    @Override
    public long getCreatedTime() {
        if (delegate != null)
            return delegate.getCreatedTime();
        
        return 0;
    }
    
    @Override
    public String getDisplayPath() {
        return url;
    }
    
    @Override
    public InputStream getInputStream(FileOptions opt) {
        if (delegate != null)
            return delegate.getInputStream(opt);
        
        return null;
    }
    
    /**
     * Without a delegate the last-modified value stands in for the access time.
     */
    @Override
    public long getLastAccessed() {
        if (delegate != null)
            return delegate.getLastAccessed();
        
        return getLastModified();
    }
    
    /**
     * Order: delegate time, then the cached modifiedTime, then for the others bucket the newest
     * child time, stored so later calls return it directly. Example: children at 10 and 30 with
     * modifiedTime 0 leave 30 cached.
     */
    @Override
    public long getLastModified() {
        if (delegate != null)
            return delegate.getLastModified();
        
        if (modifiedTime != 0)
            return modifiedTime;
        
        if (isOthersBucket()) {
            if (children == null)
                return modifiedTime;
            for (BaseFile c : (List<BaseFile>) children) {
                long ft = c.getLastModified();
                if (c.getLastModified() > modifiedTime) {
                    modifiedTime = ft;
                }
            }
        }
        return modifiedTime;
    }
    
    @Override
    public String getLinkTarget() {
        
        return null;
    }
    
    @Override
    public String getName() {
        if (displayName != null)
            return displayName;
        
        return PathUtils2.getFileName(getAbsolutePath());
    }
    
    @Override
    public OutputStream getOutputStream(FileOptions opt) {
        
        if (delegate != null)
            return delegate.getOutputStream(opt);
        
        return null;
    }
    
    @Override
    public String getPath() {
        return url;
    }
    
    @Override
    public long getDuration() {
        return duration;
    }
    
    /**
     * Single rows use their local file path for thumbnails; buckets use their album url.
     */
    @Override
    public String internalGetThumbnailUrl() {
        if (!isDir())
            return getAbsolutePath();
        return url;
        
    }
    
    @Override
    public boolean isDir() {
        return directory;
    }
    
    @Override
    public boolean isLink() {
        return false;
    }
    
    /**
     * The others bucket always counts as pinned, which matches groupBuckets placing it among the
     * pinned entries; other objects are matched against the pinned list by equals.
     */
    @Override
    public boolean isPinned() {
        if (isOthersBucket()) {
            return true;
        }
        List<BaseFile> pinned = PinManager.getInstance().getPinnedList();
        for (final BaseFile pe : pinned) {
            if (pe.equals(this))
                return true;
        }
        return false;
    }
    
    /**
     * The plain root lists buckets without the pinned/others grouping.
     */
    @Override
    protected List listRoot(FileFilter fileFilter) {
        return queryBuckets(fileFilter, false);
    }
    
    
    @Override
    public long length() {
        return size;
    }
    
    /**
     * "fv_top" returns the grouped bucket list; "fv_others" returns the cached children, or
     * re-runs the grouping and takes the others bucket's children. If no others bucket comes out
     * of that, control falls through to the row query with "fv_others" as the bucket id. Any other
     * id pages through that bucket's audio rows.
     */
    @Override
    protected List listBucketFiles(FileFilter fileFilter, String bucketId, int offset, int to, String albumUrl) {
        if (bucketId != null) {
            if (bucketId.equals("fv_top")) {
                return queryBuckets(fileFilter, true);
            } else if (bucketId.equals("fv_others")) {
                if (children != null)
                    return children;
                List<BaseFile> buckets = queryBuckets(fileFilter, true);
                for (BaseFile f : buckets) {
                    if (f instanceof MediaStoreFile) {
                        if (((MediaStoreFile) f).isOthersBucket()) {
                            return ((MediaStoreFile) f).children;
                        }
                    }
                }
            }
        }
        Cursor cursor = getResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MEDIA_COLUMNS, MediaStore.Audio.Media.BUCKET_ID + "=?",
                new String[] { bucketId }, 
                null
                );
        LinkedList mediaList = new LinkedList();
        if (cursor == null) {
            return mediaList;
        }
        
        // cnt is a 1-based row counter checked against offset and to; to=-1 means no
        // limit. Rows dropped further down still advance it.
        int cnt = 0;
        try {
            while (cursor.moveToNext()) {
                cnt++;
                // Rows from offset through to-1 are kept: offset 1 and to 11 yield at most rows 1
                // to 10, and offset 0 behaves like 1.
                if (cnt < offset)
                    continue;
                
                if (to != -1 && cnt == to)
                    return mediaList;
                
                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String uri = String.format("album://audio/buckets/%s/%s", bucketId, id);
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String name = PathUtils2.getFileName(path);
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                long modTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                
                // Rows with an empty path or a missing or directory file are dropped before the
                // filter sees them.
                if (!TextUtils.isEmpty(path) && isExistingFile(path)) {
                    // DATE_MODIFIED is in seconds; times 1000 gives milliseconds, e.g. 1700000000
                    // becomes 1700000000000. The row id becomes mediaId for later delete and
                    // rename.
                    MediaStoreFile fileInfo = new MediaStoreFile(id, uri, path, name, false, size, modTime * 1000, title, artist, album, duration);
                    if (fileFilter == null || fileFilter.accept(fileInfo)) {
                        mediaList.add(fileInfo);
                    }
                }
            }
            return mediaList;
        } finally {
            cursor.close();
        }
    }
    
    @Override
    public boolean mkdir() {
        
        return false;
    }
    
    @Override
    public boolean mkdirs() {
        
        return false;
    }
    
    /**
     * Same 22-character prefix skip as isTopPath, matched against this object's own url.
     */
    @Override
    public boolean isOthersBucket() {
        if (!PathUtils2.isAlbumPath(url))
            return false;
        
        // skip the "album://audio/buckets/" prefix
        String bucketName = url.substring(22);
        if (!TextUtils.isEmpty(bucketName) && bucketName.equals("fv_others"))
            return true;
        
        return false;
    }
    
    /**
     * Counts only existing non-directories; any exception while checking counts as missing.
     */
    protected boolean isExistingFile(String path) {
        try {
            scannedFile = new File(path);
            if (!scannedFile.isDirectory() && scannedFile.exists()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Only single rows can be renamed; buckets throw a StorageException.
     */
    @Override
    public boolean rename(String newName) {
        try {
            if (mediaId == null)
                throw new StorageException(new UnsupportedOperationException());
            return renameLocal(mediaId, newName);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Resolves the row id to a local path, deletes that file, and on success tells the music
     * listing the path was removed; unmounted storage or an unresolved path returns false.
     */
    protected boolean deleteMedia(String mediaId) throws StorageException {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }
        
        String path = toLocalPath(mediaId);
        if (DrawableUtils.isEmpty(path)) {
            return false;
        }
        
        if (deleteLocalFile(path)) {
            MusicFile.fromMusicPath("music://").notifyDeleted(path);
            return true;
        }
        
        return false;
    }
    
    /**
     * Only changes the cached value; when a delegate exists getLastModified still reports the
     * delegate's time.
     */
    @Override
    public void setLastModified(long time) {
        modifiedTime = time;
    }
    
    @Override
    public void setName(String newName) {
        displayName = newName;
    }
    
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
