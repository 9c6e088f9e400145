/*
 * Presents document-type files from the Android MediaStore files table as album buckets and file
 * entries. queryBuckets runs one query filtered by buildSelection and groups the rows by bucket id
 * into directory entries that carry child_count and child_size extras. groupOthers then appends
 * scan folders and, when pinned items exist, folds the unpinned buckets into one synthetic
 * "fv_others" bucket. listBucketFiles turns one bucket's rows into file entries backed by a
 * LocalFile delegate, and most stream and time methods forward to that delegate. Rename and delete
 * act on disk first, then update the MediaStore row or notify BookFile.
 */
package app.album.local;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.galnono.android.App;
import com.galnono.android.task.Task;

import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.FileTypes;
import app.files.PathUtils;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;

import app.mediascan.PluginFolder;
import app.mediascan.ScanFolderManager;

import app.vfs.BaseFile;
import app.vfs.BookFile;
import app.vfs.DeleteCallback;
import app.vfs.StorageException;

import app.vfs2.LocalFile;

import pin.PinManager;
import app.media.MediaDurationSource;
import app.filter.FileFilter;

public class MediaAlbumEntry extends AlbumEntry implements MediaDurationSource {
    /**
     * Columns read for each file row in listBucketFiles.
     */
    static final String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MIME_TYPE};

    /**
     * MediaStore _ID of a file entry. Buckets leave it null, so delete returns false for them and
     * rename throws.
     */
    private String mediaId = null;
    private int index = -1;
    private String displayName = null;
    private long modifiedTime = 0;
    private long accessedTime = 0;
    private long size = 0;
    private boolean dir = true;
    /**
     * LocalFile over filePath, created only when a filePath is given. getAbsolutePath,
     * getLastModified and the streams prefer it.
     */
    private BaseFile delegate = null;
    /**
     * Counters filled while queryBuckets scans rows, then copied into the child_count and
     * child_size extras.
     */
    private int childCount = 0;
    private long childSize = 0;

    protected File file;
    /**
     * Set by the url-only and bucket constructors. The file-entry constructor leaves it null, and
     * getResolver fills it lazily.
     */
    protected ContentResolver resolver = null;

    private String selection = null;

    private String buildSelection() {
        if (selection != null)
            return selection;

        StringBuilder sb = new StringBuilder();

        sb.append(MediaStore.Files.FileColumns.MIME_TYPE).append(" like ").append(DatabaseUtils.sqlEscapeString("text/%"));

        String exts = FileTypes.getExtensions();
        // With no extension list it returns null without caching. The query then has no selection
        // and matches every row, and the next call tries again.
        if (exts == null)
            return null;

        String[] extensions = exts.split(";");

        int len = extensions.length;
        if (len > 0) {
            sb.append(" or ");
            sb.append("(");
            {
                sb.append("(");
                sb.append(MediaStore.Files.FileColumns.MIME_TYPE).append(" like ").append(DatabaseUtils.sqlEscapeString("application/%"));
                sb.append(" or ");
                sb.append(MediaStore.Files.FileColumns.MIME_TYPE).append(" is null");
                sb.append(")");

                sb.append(" and ").append("(");

                for (int i = 0; i < len; i++) {
                    if (i > 0) {
                        sb.append(" or ");
                    }

                    // sqlEscapeString quotes each LIKE pattern, so the extension text cannot break
                    // the clause.
                    sb.append(MediaStore.Files.FileColumns.DISPLAY_NAME).append(" like ")
                            .append(DatabaseUtils.sqlEscapeString("%" + extensions[i]));
                }

                sb.append("))");
            }
        }

        selection = sb.toString();
        return selection;
    }

    private List groupOthers(List<BaseFile> buckets, boolean getOthers) {
        List<BaseFile> scanFolders = ScanFolderManager.getInstance().withThumbnailPrefix("bookscan://");
        for (Object obj: scanFolders) {
            PluginFolder pluginFolder = (PluginFolder)obj;
            if (!buckets.contains(pluginFolder) && !pluginFolder.getAbsolutePath().equals("pic://")) {
                PluginFolder.FolderStats stats = pluginFolder.getStats(FileFilter.DEFAULT);
                if (stats != null) {
                    pluginFolder.putExtra("child_count", stats.count);
                    pluginFolder.putExtra("child_size", stats.size);
                }
                buckets.add(pluginFolder);
            }
        }

        // The root listing (getOthers false) stops here, so it shows every bucket ungrouped.
        if (!getOthers)
            return buckets;

        List<BaseFile> pinnedBooks = PinManager.getInstance().getPinnedFiles();
        if (pinnedBooks == null || pinnedBooks.size() <= 0) {
            return buckets;
        }

        // Pinned buckets stay on top, the rest are grouped into one "others" bucket
        List<BaseFile> filtered = new ArrayList<BaseFile>();
        List<BaseFile> others = new ArrayList<BaseFile>();

        for (BaseFile item : buckets) {

            boolean pinned = false;

            // Pinned buckets stay on top and the rest are grouped into one "others" bucket.
            for (BaseFile pin : pinnedBooks) {
                if (pin.equals(item)) {
                    pinned = true;
                }
            }

            if (pinned) {
                filtered.add(item);
            } else {
                others.add(item);
            }
        }

        if (others.size() > 0) {
            // The synthetic bucket has no filePath or delegate, so its identity is only its
            // "fv_others" URL.
            String url = bucketUrlFromName("fv_others");
            MediaAlbumEntry entry = new MediaAlbumEntry(url, null, true, ResourceHelper.getString(R.string.setting_other));
            entry.children = others;
            // Called for its side effect. As the others bucket with modifiedTime 0, it computes
            // and caches the newest child time.
            entry.getLastModified();
            // A bucket without the child_count or child_size extras adds nothing to the totals.
            try {
                int total = 0;
                long size = 0;
                for (BaseFile b : others) {
                    Integer extraCount = (Integer) b.getExtra("child_count");
                    Long extraSize = (Long) b.getExtra("child_size");
                    if (extraCount != null)
                        total += extraCount;
                    if (extraSize != null)
                        size += extraSize;
                }
                entry.putExtra("child_count", total);
                entry.putExtra("child_size", size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            filtered.add(entry);
        }

        // Grouping is kept only if something besides the others bucket survived. When no bucket
        // matches a pin, filtered holds just the others bucket, and the flat list is returned
        // instead.
        if (filtered.size() > 1) {
            return filtered;
        }

        return buckets;
    }

    private String toLocalPath(String uriPath) {
        return PathUtils.getLocalPath(uriPath);
    }

    private static String bucketUrlFromId(long bucketId) {
        return String.format("album://book/buckets/%s", bucketId);
    }

    private static String bucketUrlFromName(String name) {
        return String.format("album://book/buckets/%s", name);
    }

    public static String topBucketUrl() {
        return bucketUrlFromName("fv_top");
    }

    /**
     * True only when the text after the bucket prefix is exactly "fv_top".
     */
    public static boolean isTopUrl(String url) {
        if (!PathUtils2.isBookAlbumUrl(url)) {
            return false;
        }
        String path = url.substring("album://book/buckets/".length());
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.equals("fv_top");
    }

    /**
     * Returns null for URLs that are not book album URLs.
     */
    public static MediaAlbumEntry fromUrl(String url) {
        if (!PathUtils2.isBookAlbumUrl(url)) {
            return null;
        }

        return new MediaAlbumEntry(url);
    }

    private ContentResolver getResolver() {
        if (resolver == null)
            resolver = App.context.getContentResolver();

        return resolver;
    }

    /**
     * Fails when external storage is not mounted. A file that no longer exists counts as already
     * deleted.
     */
    private boolean deleteFile(String filePath) {
        try {
            String status = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(status)) {
                return false;
            }

            BaseFile file = BaseFile.createInstance(filePath);
            if (!file.exists()) {
                return true;
            }

            return file.delete();

        } finally {
        }
    }

    /**
     * Renames on disk with File.renameTo, then updates this entry's name, path and delegate, and
     * finally the MediaStore row's TITLE and DATA. Any earlier failure returns false and leaves
     * the row untouched.
     */
    protected boolean renameMediaFile(String id, String newFilePath) {

        boolean wasSuccessful;
        try {

            String status = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(status)) {
                return false;
            }

            // The old path is resolved from id through PathUtils.getLocalPath. An empty result
            // aborts.
            String oldFilePath = toLocalPath(id);
            if (DrawableUtils.isEmpty(oldFilePath)) {
                return false;
            }

            File oldFile = new File(oldFilePath);
            File newFile = new File(newFilePath);



            if (!oldFile.exists()) {
                return false;
            }

            boolean succeed = oldFile.renameTo(newFile);
            if (!succeed) {
                return false;
            }

            // The URL embeds the media id rather than the path, so it stays valid after the
            // rename.
            displayName = PathUtils2.getFileName(newFilePath);
            this.filePath = newFilePath;

            // The delegate is rebuilt only if one existed, so later reads go to the new path.
            if (delegate != null) {
                delegate = new LocalFile(filePath, dir, 0);
            }

            String where = MediaStore.Files.FileColumns._ID + "=" + id;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.TITLE, PathUtils2.getTitle(displayName));
            values.put(MediaStore.Files.FileColumns.DATA, newFilePath);
            ContentResolver contentResolver = getResolver();
            Uri base = MediaStore.Files.getContentUri("external");
            contentResolver.update(base, values, where, null);
            wasSuccessful = true;

        } finally {
        }

        return wasSuccessful;

    }

    protected boolean deleteItem(String id) {
        boolean wasSuccessful = false;
        try {
            String status = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(status)) {
                return false;
            }
            String filePath = toLocalPath(id);
            if (DrawableUtils.isEmpty(filePath)) {
                return false;
            }
            wasSuccessful = deleteFile(filePath);

            if (wasSuccessful) {
                BookFile.fromPath("book://").onFileDeleted(filePath);
            }
        } finally {
        }
        return wasSuccessful;
    }


    @Override
    protected List listRoot(FileFilter filter) {
        // The root lists buckets without folding them into "others".
        return queryBuckets(filter, false);
    }

    @Override
    protected List listBucketFiles(FileFilter filter, String bucketId, int from, int to, String url) {
        if (bucketId != null) {
            // "fv_top" returns the grouped bucket list. "fv_others" returns cached children, or
            // else re-queries the grouped list and takes the children of its others bucket.
            if (bucketId.equals("fv_top")) {
                return queryBuckets(filter, true);
            } else if (bucketId.equals("fv_others")) {
                if (children != null)
                    return children;

                List buckets = queryBuckets(filter, true);
                for (Object bucket: buckets
                     ) {
                    if (bucket instanceof MediaAlbumEntry) {
                        MediaAlbumEntry entry = (MediaAlbumEntry)bucket;
                        if (entry.isOthersBucket())
                            return entry.children;
                    }
                }
            }
        }

        // Any other id is treated as a MediaStore BUCKET_ID, and all rows of that bucket are read.
        Cursor cursor = getResolver().query(MediaStore.Files.getContentUri("external"), projection, MediaStore.Files.FileColumns.BUCKET_ID + "=?",
                new String[]{String.valueOf(bucketId)}, null);
        List<BaseFile> files = new LinkedList<BaseFile>();

        if (cursor == null) {
            return files;
        }

        int n = 0;
        try {
            while (cursor.moveToNext()) {

                // n numbers every row from 1, including rows later dropped by the file checks or
                // the filter. With from 3 and to 6, rows 1 and 2 are skipped, rows 3 to 5 are
                // considered, and the method returns on reaching row 6, so to is exclusive.
                if (++n < from) {
                    continue;
                }

                if (to != -1 && n == to) {
                    return files;
                }

                String id = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));

                String childUrl = String.format("album://book/buckets/%s/%s", bucketId, id);

                String filePath = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

                String displayName = PathUtils2.getFileName(filePath);
                long size = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                long time = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));

                // Rows whose path is empty, a directory or missing on disk are skipped.
                if (TextUtils.isEmpty(filePath) || !isRegularFile(filePath))
                    continue;

                // DATE_MODIFIED is stored in seconds and is scaled here to milliseconds.
                MediaAlbumEntry entry = new MediaAlbumEntry(id, childUrl, filePath, displayName, false, size, time * 1000);
                if (filter != null && !filter.accept(entry))
                    continue;

                files.add(entry);

            }
        } finally {
            cursor.close();
        }

        return files;
    }

    /**
     * Aggregates every matching file row into one directory entry per bucket id, then passes the
     * result through groupOthers.
     */
    protected List queryBuckets(FileFilter filter, boolean getOthers) {
        String[] columns = {MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.SIZE
        };

        String selection = buildSelection();

        Cursor cursor =
                resolver.query(
                        MediaStore.Files.getContentUri("external"),
                        columns,
                        selection,
                        null, null);

        List<BaseFile> buckets = new LinkedList<BaseFile>();

        if (cursor == null) {
            return buckets;
        }

        try {
            Task task = Task.getCurrentTask();
            int colBucketId = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
            int colBucketDispName = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
            int colData = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int colSize = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            int colModified = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
            Map<Long, MediaAlbumEntry> bucketMap = new HashMap<Long, MediaAlbumEntry>();
            // The scan stops early when the current Task is stopping or finished, and the buckets
            // gathered so far are still returned.
            while (cursor.moveToNext() && (task == null || (!task.isStopping() && !task.isTaskFinish()))) {
                long bucketId = cursor.getLong(colBucketId);
                // The first usable row of a bucket creates it. Its path is that file's parent
                // directory and its modified time is that row's DATE_MODIFIED.
                if (!bucketMap.containsKey(bucketId)) {
                    String displayName = cursor.getString(colBucketDispName);
                    String dataPath = cursor.getString(colData);
                    String filePath = PathUtils2.getParentPath(dataPath);
                    if (DrawableUtils.isEmpty(filePath)) {
                        continue;
                    }

                    // A row failing this check creates nothing, so a later row of the same bucket
                    // can still create it.
                    if (!isRegularFile(dataPath))
                        continue;

                    MediaAlbumEntry bucket = new MediaAlbumEntry(bucketUrlFromId(bucketId), filePath, true, displayName);


                    bucket.setLastModified(cursor.getLong(colModified));
                    bucket.childCount++;
                    bucket.childSize += cursor.getLong(colSize);
                    bucketMap.put(bucketId, bucket);
                    buckets.add(bucket);
                } else {
                    // Later rows add to count and size without the file-existence check.
                    MediaAlbumEntry bucket = bucketMap.get(bucketId);
                    bucket.childCount++;
                    bucket.childSize += cursor.getLong(colSize);
                }
            }

            // Copies the counters into the extras that groupOthers and the others bucket read.
            for (BaseFile file : buckets) {
                file.putExtra("child_count", ((MediaAlbumEntry)file).childCount);
                file.putExtra("child_size", ((MediaAlbumEntry)file).childSize);
            }

            buckets = groupOthers(buckets, getOthers);

        } finally {
            cursor.close();
        }
        return buckets;
    }

    /**
     * URL-only entries take their name from the URL's last segment. With no filePath there is no
     * delegate, and dir stays true.
     */
    public MediaAlbumEntry(String url) {
        resolver = App.context.getContentResolver();
        this.url = url;
        displayName = PathUtils2.getFileName(url);
    }

    /**
     * Used for file rows. lastModified is expected in milliseconds.
     */
    public MediaAlbumEntry(String mediaId, String url, String filePath, String displayName, boolean dir, long size, long lastModified) {
        this.mediaId = mediaId;
        this.url = url;
        this.filePath = filePath;
        this.displayName = displayName;
        this.modifiedTime = lastModified;
        this.size = size;
        this.dir = dir;
        if (filePath != null) {
            delegate = new LocalFile(filePath, dir, 0);
        }
    }

    /**
     * Used for buckets, with the parent directory as filePath.
     */
    public MediaAlbumEntry(String url, String filePath, boolean dir, String displayName) {
        this.resolver = App.context.getContentResolver();
        this.url = url;
        this.filePath = filePath;
        if (filePath != null) {
            delegate = new LocalFile(filePath, dir, 0);
        }
        this.dir = dir;
        this.displayName = displayName;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback callback) {

        if (mediaId != null) {
            return deleteItem(mediaId);
        }

        return false;
    }

    @Override
    public boolean exists() {
        return true;
    }

    /**
     * Prefers the delegate, then the raw filePath, then the album URL.
     */
    @Override
    public String getAbsolutePath() {
        if (delegate != null)
            return delegate.getAbsolutePath();
        if (this.filePath != null)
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
    public InputStream getInputStream(FileOptions option) {
        if (delegate != null)
            return delegate.getInputStream(option);
        return null;
    }

    /**
     * Falls back to the modified time until an access time has been set.
     */
    @Override
    public long getLastAccessed() {
        if (accessedTime > 0)
            return accessedTime;
        return getLastModified();
    }

    /**
     * Uses the delegate first, then a cached time. Only the others bucket derives a time, taking
     * the newest of its children and caching it in modifiedTime.
     */
    @Override
    public long getLastModified() {

        if (delegate != null)
            return delegate.getLastModified();

        if (modifiedTime != 0)
            return modifiedTime;

        if (!isOthersBucket())
            return modifiedTime;

        if (children != null) {
            for (BaseFile item: (List<BaseFile>) children) {
                long itemModified = item.getLastModified();
                if (item.getLastModified() > modifiedTime) {
                    modifiedTime = itemModified;
                }
            }
        }

        return modifiedTime;
    }

    @Override
    public long getDuration() {
        return 0;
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
    public OutputStream getOutputStream(FileOptions option) {
        if (delegate != null)
            return delegate.getOutputStream(option);
        return null;
    }

    @Override
    public String getPath() {
        return url;
    }

    /**
     * Directories use their album URL as the thumbnail key, while files use their disk path.
     */
    @Override
    public String internalGetThumbnailUrl() {
        if (isDir())
            return url;
        return getAbsolutePath();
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
    public void setLastAccessed(long time) {
        super.setLastAccessed(time);
        accessedTime = time;
    }

    /**
     * Unlike setLastAccessed, this only sets the local field and does not call the superclass.
     */
    @Override
    public void setLastModified(long time) {
        modifiedTime = time;
    }

    /**
     * The others bucket always counts as pinned. Other entries must equal one of PinManager's
     * pinned files.
     */
    @Override
    public boolean isPinned() {
        if (isOthersBucket()) {
            return true;
        }

        List<BaseFile> pinnedBooks = PinManager.getInstance().getPinnedFiles();
        for (BaseFile pin : pinnedBooks) {
            if (pin.equals(this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the text after the bucket prefix is exactly "fv_others".
     */
    @Override
    public boolean isOthersBucket() {
        if (!PathUtils2.isBookAlbumUrl(url)) {
            return false;
        }
        String path = url.substring("album://book/buckets/".length());
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.equals("fv_others");
    }

    @Override
    public long length() {
        return size;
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
     * Also stores the File in the file field as a side effect. Any exception counts as not a
     * regular file.
     */
    protected boolean isRegularFile(String filePath) {
        try {
            file = new File(filePath);
            if (file.isDirectory() || !file.exists()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setName(String name) {
        displayName = name;
    }

    /**
     * The argument is used as the full new file path, not just a name. Entries without a media id
     * throw.
     */
    @Override
    public boolean rename(String name) throws StorageException {
        if (mediaId != null) {
            return renameMediaFile(mediaId, name);
        } else {
            throw new StorageException(new UnsupportedOperationException());
        }

    }
}
