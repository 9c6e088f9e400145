package app.album.local;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.galnono.android.App;
import com.galnono.android.task.Task;

import app.files.AndroidVersion;
import app.files.BitmapUtils;
import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.StorageException;
import app.vfs.PicFile;
import app.filter.FileFilter;

import app.vfs2.LocalFile;
import app.mediascan.PluginFolder;
import app.mediascan.ScanFolderManager;
import app.filemeta.ImageMetaSource;
import app.pin.PinnedStore;

public class LocalAlbum extends AlbumEntry implements ImageMetaSource {
    /**
     * Columns read for each image row in listBucketFiles; width and height here let an entry skip
     * decoding the file later to find its size.
     */
    static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MINI_THUMB_MAGIC,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT};
    private static final String[] EMPTY_ARGS = new String[0];
    /**
     * Set by the url-only and bucket constructors; the full media-row constructor leaves it null,
     * so resolver calls on such instances go through getResolver.
     */
    protected ContentResolver resolver = null;
    /**
     * Overwritten on each isExistingFile call with the File it last checked.
     */
    protected File scratchFile;
    /**
     * Media store _ID of an image entry; it stays null for bucket albums, which is how delete and
     * rename tell the two kinds apart.
     */
    private String mediaId = null;
    private int orderIndex = -1;
    private String displayName = null;
    /**
     * Zero means unknown; getLastModified fills it lazily for the others album.
     */
    private long cachedLastModified = 0;
    private long length = 0;
    private boolean isDir = true;
    private long createdTime = 0;
    /**
     * Width times height, cached by getPixelCount; zero or less means not yet computed.
     */
    protected long pixelCount = 0;
    /**
     * When non-null, the stream, time and absolute-path methods delegate to it.
     */
    private BaseFile backingFile = null;
    /**
     * {width, height}; null until known from the media row or from decoding the file.
     */
    private int[] dimensions;
    /**
     * Running totals used only by listBucketsQ while it aggregates rows per bucket.
     */
    private int childCount = 0;
    private long childSize = 0;

    public LocalAlbum(String url) {
        this.url = url;
        resolver = App.context.getContentResolver();
        displayName = PathUtils2.getFileName(url);
    }

    /**
     * Builds an image entry from one media row; dimensions are kept only when both are positive,
     * so a row with 0x0 leaves them to be decoded on demand.
     */
    public LocalAlbum(String id, String url, String filePath, String name, boolean isDir, long size, long lastModified, long createdTime, int width, int height) {
        this.mediaId = id;
        this.url = url;
        this.filePath = filePath;
        this.displayName = name;
        this.cachedLastModified = lastModified;
        this.createdTime = createdTime;
        this.length = size;
        this.isDir = isDir;
        if (filePath != null)
            backingFile = new LocalFile(filePath, isDir, lastModified);

        if (width > 0 && height > 0) {
            dimensions = new int[2];
            dimensions[0] = width;
            dimensions[1] = height;
        }
    }

    /**
     * Used for bucket albums and the others album; a null filePath leaves backingFile null, so
     * such albums report their url as the absolute path.
     */
    public LocalAlbum(String url, String filePath, boolean isDir, String name) {
        resolver = App.context.getContentResolver();
        this.url = url;
        this.filePath = filePath;
        if (filePath != null)
            backingFile = new LocalFile(filePath, isDir, 0);
        this.isDir = isDir;
        this.displayName = name;
    }

    /**
     * Lazily fetches the application resolver, covering instances created without one.
     */
    private ContentResolver getResolver() {
        if (resolver == null) {
            resolver = App.context.getContentResolver();
        }

        return resolver;
    }

    public static String getTopPath() {
        return bucketUrl("fv_top");
    }

    public static boolean isTopPath(String path) {
        boolean valid = PathUtils2.isBucketPath(path);
        if (!valid)
            return false;
        String bid = path.substring(22);
        if (!TextUtils.isEmpty(bid) && bid.equals("fv_top")) {
            return true;
        } else
            return false;
    }

    public static LocalAlbum fromPath(String path) {
        if (!PathUtils2.isValidPath(path))
            return null;
        return new LocalAlbum(path);
    }

    /**
     * Returns false when external storage is not mounted and true when the file is already gone,
     * so a missing file counts as deleted.
     */
    private boolean deleteFile(String pathToDelete) throws StorageException {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state))
            return false;

        BaseFile origin = BaseFile.createInstance(pathToDelete);
        if (!origin.exists())
            return true;
        return origin.delete();
    }

    private List appendSpecialAlbums(List fileList, boolean appendOthers) {
        List<PluginFolder> pluginList = ScanFolderManager.getInstance().withThumbnailPrefix("picscan://");
        for (PluginFolder dir : pluginList) {
            if (!fileList.contains(dir) && !dir.getAbsolutePath().equals("pic://")) {
                PluginFolder.FolderStats stats = dir.getStats(FileFilter.FILES);
                if (stats != null) {
                    dir.putExtra("child_count", stats.count);
                    dir.putExtra("child_size", stats.size);
                }
                fileList.add(dir);
            }
        }

        // append "others" album
        if (appendOthers) {
            List<BaseFile> pinnedFiles = PinnedStore.getInstance().getPinnedFiles();
            if (pinnedFiles != null && pinnedFiles.size() > 0) {

                List pinnedList = new ArrayList();
                List unpinnedList = new ArrayList();

                for (Object fo : fileList) {
                    BaseFile f = (BaseFile) fo;
                    boolean found = false;
                    for (BaseFile pinnedFile : pinnedFiles) {
                        if (pinnedFile.equals(f)) {
                            found = true;
                        }
                    }

                    if (found) {
                        pinnedList.add(f);
                    } else {
                        unpinnedList.add(f);
                    }
                }


                if (unpinnedList.size() > 0) {
                    String url = bucketUrl("fv_others");
                    LocalAlbum others = new LocalAlbum(url, null, true, ResourceHelper.getString(R.string.setting_other));
                    others.children = unpinnedList;
                    // The casts expect an Integer for child_count and a Long for child_size; a
                    // child without these extras adds nothing to the totals.
                    try {
                        int count = 0;
                        long childSize = 0L;
                        for (Object fo : unpinnedList) {
                            BaseFile f = (BaseFile) fo;
                            Integer extraCount = (Integer) f.getExtra("child_count");
                            Long extraSize = (Long) f.getExtra("child_size");
                            if (extraCount != null)
                                count += extraCount;
                            if (extraSize != null)
                                childSize += extraSize;
                        }
                        others.putExtra("child_count", count);
                        others.putExtra("child_size", childSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pinnedList.add(others);
                }

                if (pinnedList.size() > 1)
                    return pinnedList;
                else
                    return fileList;
            }
        }

        return fileList;
    }


    /**
     * The argument is a media _ID, not a path; returns that row's DATA path, or null when no row
     * matches or the query yields no cursor.
     */
    private String queryDataPath(String pathOrigin) {
        String[] proj = new String[]{MediaStore.Images.Media.DATA};
        String selection = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = MediaStore.Images.Media.query(getResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, new String[]{pathOrigin}, null);
        if (cursor == null) return null;
        if (cursor.moveToNext())
            pathOrigin = cursor.getString(0);
        else
            pathOrigin = null;
        cursor.close();
        return pathOrigin;
    }

    private String bucketUrlFromId(long bid) {
        return String.format("album://local/buckets/%s", bid);
    }

    public static String bucketUrl(String bid) {
        return String.format("album://local/buckets/%s", bid);
    }

    /**
     * Returns one LocalAlbum per bucket whose parent directory is not blank and whose image count
     * is positive, carrying child_count and child_size extras. The parent directory comes from
     * whichever DATA row the grouped query reports for the bucket. Stopping or finishing the
     * current task ends the loop early, and the partial list still goes through
     * appendSpecialAlbums.
     */
    private List listBuckets(FileFilter filter, boolean appendOthers) {

        if (AndroidVersion.getSdkInt() >= 29)
            return listBucketsQ(filter, appendOthers);

        // closes the implicit WHERE clause to group rows by bucket
        String selection = "1=1) " + "group by (" + MediaStore.Images.Media.BUCKET_ID;
        Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, "count(" + MediaStore.Images.Media.BUCKET_ID + ")", "sum(" + MediaStore.Images.Media.SIZE + ")"}, selection, null, null);
        List files = new LinkedList();
        if (cursor == null) {
            return files;
        }

        try {
            Task task = Task.getCurrentTask();

            int c_bid = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int c_bname = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int c_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int c_count = cursor.getColumnIndex("count(" + MediaStore.Images.Media.BUCKET_ID + ")");
            int c_tsize = cursor.getColumnIndex("sum(" + MediaStore.Images.Media.SIZE + ")");

            while (cursor.moveToNext()) {
                if (task != null && (task.isStopping() || task.isTaskFinish())) {
                    break;
                }

                String bid = cursor.getString(c_bid);
                String name = cursor.getString(c_bname);
                String path = PathUtils2.getParentPath(PathUtils2.normalizePath(cursor.getString(c_path)));
                // One-element arrays holding the bucket's row count and summed byte size from the
                // aggregate columns.
                int[] albumCount = new int[1];
                albumCount[0] = cursor.getInt(c_count);
                long[] albumSize = new long[1];
                albumSize[0] = cursor.getLong(c_tsize);
                if (!DrawableUtils.isBlank(path) && albumCount[0] > 0) {
                    if (albumCount[0] > 0) {
                        LocalAlbum la = new LocalAlbum(bucketUrl(bid), path, true, name);
                        la.putExtra("child_count", albumCount[0]);
                        la.putExtra("child_size", albumSize[0]);
                        files.add(la);
                    }
                }
            }

            files = appendSpecialAlbums(files, appendOthers);

        } finally {
            cursor.close();
        }

        return files;
    }

    /**
     * Computes width times height once from getDimensions; if dimensions cannot be obtained, it
     * returns 0 and tries again on the next call.
     */
    public long getPixelCount() {
        if (this.pixelCount <= 0) {
            int[] dimension = getDimensions();

            if (dimension != null) {
                this.pixelCount = dimension[0] * dimension[1];
            }
        }
        return this.pixelCount;
    }

    /**
     * Decodes the image size from the absolute path only when the media row gave none; a null
     * result is not cached, so each call retries.
     */
    public int[] getDimensions() {
        if (dimensions == null) {
            dimensions = BitmapUtils.getImageSize(this.getAbsolutePath());
        }

        return dimensions;
    }

    /**
     * Order matters: the data path is looked up by media id, the file is renamed on disk, and only
     * after that succeeds are the local fields and the media row updated. A failed disk rename
     * leaves both the object and the media row as they were. The row gets the new DATA path and a
     * TITLE of the new file name without its extension.
     */
    protected boolean renameImage(String mediaId, String newPath) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state))
            return false;
        String dataPath = queryDataPath(mediaId);
        if (DrawableUtils.isBlank(dataPath))
            return false;

        File myFile = new File(dataPath);
        File myNewFile = new File(newPath);
        if (!myFile.exists())
            return false;

        if (!myFile.renameTo(myNewFile))
            return false;
        displayName = PathUtils2.getFileName(newPath);
        filePath = newPath;
        if (backingFile != null)
            backingFile = new LocalFile(filePath, isDir, 0);

        // update the media entry with the new name and path
        String condition = MediaStore.Images.Media._ID + "=?";
        ContentValues updateVal = new ContentValues();
        updateVal.put(MediaStore.Images.Media.TITLE, PathUtils2.getNameWithoutExtension(displayName));
        updateVal.put(MediaStore.Images.Media.DATA, newPath);

        getResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, updateVal, condition, new String[]{mediaId});

        return true;
    }

    /**
     * Always extends EMPTY_ARGS, so a non-null value yields a one-element array such as {"123"},
     * and null yields an empty array.
     */
    protected String[] appendArg(String value) {
        if (value != null) {
            String[] oldArgs = EMPTY_ARGS;
            int oldLength = oldArgs.length;
            String[] args = new String[oldLength + 1];
            System.arraycopy(oldArgs, 0, args, 0, oldLength);
            args[oldLength] = value;
            return args;
        } else
            return EMPTY_ARGS;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback deleteCallback) throws StorageException {
        if (mediaId != null) {
            return deleteFromStorage(mediaId);
        } else if (isDir) {
            if (isOthersBucket()) {
                throw new StorageException(new UnsupportedOperationException());
            }

            List<BaseFile> children = list();
            if (children != null) {
                for (BaseFile child : children) {
                    child.delete();
                }
            }
        }

        return true;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public long getDateTaken() {
        return createdTime;
    }

    @Override
    public String getAbsolutePath() {
        if (backingFile != null)
            return backingFile.getAbsolutePath();

        if (filePath != null)
            return filePath;

        return url;
    }

    @Override
    public long getCreatedTime() {
        if (backingFile != null)
            return backingFile.getCreatedTime();
        return 0;
    }

    @Override
    public String getDisplayPath() {
        return url;
    }

    @Override
    public InputStream getInputStream(FileOptions opt) {
        if (backingFile != null)
            return backingFile.getInputStream(opt);
        return null;
    }

    @Override
    public long getLastAccessed() {
        if (backingFile != null)
            return backingFile.getLastAccessed();
        return 0;
    }

    @Override
    public long getLastModified() {
        if (backingFile != null)
            return backingFile.getLastModified();

        if (cachedLastModified != 0)
            return cachedLastModified;

        if (isOthersBucket()) {
            List<BaseFile> children = this.children;
            if (children != null) {
                for (BaseFile child : children) {
                    long lm = child.getLastModified();
                    if (child.getLastModified() > cachedLastModified)
                        cachedLastModified = lm;
                }
            }
        }

        return cachedLastModified;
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
        if (backingFile != null)
            return backingFile.getOutputStream(opt);
        return null;
    }

    @Override
    public String getPath() {
        return url;
    }

    @Override
    public String internalGetThumbnailUrl() {
        if (!isDir())
            return getAbsolutePath();

        return this.url;
    }

    @Override
    public boolean isDir() {
        return isDir;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public boolean isPinned() {
        if (isOthersBucket()) {
            return true;
        }

        List<BaseFile> pinnedFiles = PinnedStore.getInstance().getPinnedFiles();
        for (BaseFile pinnedFile : pinnedFiles) {
            if (pinnedFile.equals(this)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected List listRoot(FileFilter filter) {
        return listBuckets(filter, false);
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    protected List listBucketFiles(FileFilter filter, String bid, int start, int to, String albumUrl) {
        if (bid != null) {
            if (bid.equals("fv_top")) {
                return listBuckets(filter, true);
            }

            if (bid.equals("fv_others")) {
                if (this.children != null) {
                    return this.children;
                }

                List<LocalAlbum> files = listBuckets(filter, true);
                for (Object fo : files) {
                    if (fo instanceof LocalAlbum) {
                        LocalAlbum la = (LocalAlbum) fo;
                        if (la.isOthersBucket()) {
                            return la.children;
                        }
                    }
                }
            }
        }
        String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";

        Cursor cursor = MediaStore.Images.Media.query(getResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, appendArg(bid), null);

        LinkedList<LocalAlbum> files = new LinkedList<LocalAlbum>();

        if (cursor == null)
            return files;

        int curRow = 0;
        try {
            while (cursor.moveToNext()) {
                // curRow is 1-based and counts rows before the filter is applied. With start=3 and
                // to=10, rows 3 to 9 are considered and row 10 stops the loop.
                if (++curRow < start) {
                    continue;
                }

                // A to of -1 means no upper bound.
                if (to != -1 && curRow == to)
                    break;
                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String url = String.format("album://local/buckets/%s/%s", bid, id);
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String fileName = PathUtils2.getFileName(filePath);
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                // DATE_MODIFIED is stored in seconds, so it is multiplied by 1000 to get
                // milliseconds; DATE_TAKEN is already in milliseconds.
                long lastModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)) * 1000;
                long createdTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));

                // Rows whose file is missing or is a directory are skipped, and so are rows the
                // filter rejects; both skips come after paging, so a page can hold fewer entries
                // than to minus start.
                if (!TextUtils.isEmpty(filePath) && isExistingFile(filePath)) {
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                    LocalAlbum localFile = new LocalAlbum(id, url, filePath, fileName, false, size, lastModified, createdTime, width, height);
                    if (filter != null && !filter.accept(localFile))
                        continue;
                    files.add(localFile);
                }
            }
        } finally {
            cursor.close();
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
        boolean valid = PathUtils2.isBucketPath(url);
        if (!valid)
            return false;
        String bid = url.substring(22);
        if (!TextUtils.isEmpty(bid) && bid.equals("fv_others")) {
            return true;
        } else
            return false;
    }

    /**
     * True only for an existing path that is not a directory.
     */
    protected boolean isExistingFile(String path) {
        scratchFile = new File(path);
        return !scratchFile.isDirectory() && scratchFile.exists();
    }

    @Override
    public boolean rename(String path) throws StorageException {

        if (mediaId == null)
            throw new StorageException(new UnsupportedOperationException());

        return renameImage(mediaId, path);
    }

    /**
     * The argument is a media id that is first resolved to its data path; returns false when
     * storage is not mounted, the id has no row, or the file cannot be deleted.
     */
    protected boolean deleteFromStorage(String pathOrigin) throws StorageException {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state))
            return false;
        pathOrigin = queryDataPath(pathOrigin);
        if (DrawableUtils.isBlank(pathOrigin))
            return false;

        // 删除图像文件
        if (deleteFile(pathOrigin)) {
            // only drop the path once the file itself is deleted
            PicFile.newPicturesRoot().removePath(pathOrigin);
            return true;
        } else
            return false;
    }

    @Override
    public void setLastModified(long lastModified) {

    }

    @Override
    public void setName(String name) {
        this.displayName = name;
    }

    /**
     * Builds the same bucket albums as listBuckets without a GROUP BY clause: it reads every image
     * row and groups in memory by bucket id. The first usable row of a bucket fixes its name and
     * parent directory; each further row adds one to the count and its size to the total. Rows
     * whose parent directory is blank create no album, so a later row of the same bucket can still
     * create it. Albums keep the order in which their buckets first appear.
     */
    protected List listBucketsQ(FileFilter filter, boolean appendOthers) {
        Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE}, null, null, null);

        List files = new LinkedList();
        if (cursor == null) {
            return files;
        }

        try {
            Task task = Task.getCurrentTask();

            int c_bid = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int c_bname = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int c_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int c_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            int c_modifyTime = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);

            Map<Long, LocalAlbum> albums = new HashMap();
            while (cursor.moveToNext()) {
                if (task != null && (task.isStopping() || task.isTaskFinish())) {
                    break;
                }

                long bid = cursor.getLong(c_bid);
                LocalAlbum la = albums.get(bid);
                if (la == null) {
                    String name = cursor.getString(c_bname);
                    String path = PathUtils2.getParentPath(PathUtils2.normalizePath(cursor.getString(c_path)));
                    if (!DrawableUtils.isBlank(path)) {
                        la = new LocalAlbum(bucketUrlFromId(bid), path, true, name);
                        la.setLastModified(cursor.getLong(c_modifyTime));
                        la.childCount++;
                        la.childSize += cursor.getLong(c_size);

                        albums.put(bid, la);
                        files.add(la);
                    }
                } else {
                    la.childCount++;
                    la.childSize += cursor.getLong(c_size);
                }
            }

            // The totals gathered in the fields are copied into the extras read by
            // appendSpecialAlbums and the rest of the listing code.
            for (Object fo : files) {
                BaseFile f = (BaseFile) fo;
                f.putExtra("child_count", ((LocalAlbum)f).childCount);
                f.putExtra("child_size", ((LocalAlbum)f).childSize);
            }

            files = appendSpecialAlbums(files, appendOthers);
        } finally {
            cursor.close();
        }

        return files;
    }


}
