package app.vfs;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.files.AndroidVersion;
import app.files.BitmapUtils;
import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.FileTypes;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;
import app.mediascan.PluginFolder;
import app.mediascan.ScanFolderManager;
import app.vfs2.LocalFile;
import com.galnono.android.App;
import nodes.FileNode;
import app.filemeta.ImageMetaSource;
import media.MediaFileBase;
import app.filter.FileFilter;

public class PicFile extends MediaFileBase implements FileNode, ImageMetaSource {
    private boolean isDirectory;
    private String displayPath = null;
    private String name = null;
    protected long pixelCount = 0;
    private long length = 0;
    private LocalFile backingFile = null;
    /**
     * Milliseconds after fillFromCursor's scaling; 0 if never filled.
     */
    protected long dateTaken = 0;
    private long lastModified = 0;
    /**
     * {width, height}, from cursor columns or lazily from BitmapUtils; null until known.
     */
    private int[] dimensions;

    /**
     * The root gets a localized name; other paths keep the file name derived in the full
     * constructor, with no id, sizes or backing file.
     */
    public PicFile(String displayPath) {
        this(displayPath, -1, -1, -1, null);
        if ("pic://".equals(displayPath)) {
            name = ResourceHelper.getString(R.string.picture_plugin_name);
        }
    }

    public static PicFile newPicturesRoot() {
        return new PicFile("pic://");
    }

    /**
     * Null when PathUtils2.isPathValid rejects the path.
     */
    public static PicFile fromPicturePath(String displayPath) {
        if (!PathUtils2.isPathValid(displayPath)) {
            return null;
        }
        return new PicFile(displayPath);
    }

    public long getPixelCount() {
        // Computed once as width times height, e.g. 4000 x 3000 gives 12,000,000; stays 0 and is
        // retried on the next call while dimensions are unknown.
        if (pixelCount <= 0) {
            int[] dim = getDimensions();
            if (dim != null) {
                pixelCount = dim[0] * dim[1];
            }
        }
        return pixelCount;
    }

    public int[] getDimensions() {
        // Cached after the first non-null result, and a null from BitmapUtils is retried next
        // time; fillFromCursor may already have filled it, skipping the lookup.
        if (dimensions == null) {
            dimensions = BitmapUtils.getImageDimensions(getAbsolutePath());
        }
        return dimensions;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        // A backing file missing on disk counts as deleted, a directory is refused, and otherwise
        // the backing file deletes; entries without a backing file return false.
        if (backingFile != null) {
            File f = new File(backingFile.getAbsolutePath());
            if (!f.exists())
                return true;
            else if (!f.isDirectory())
                return backingFile.delete(callback);
        } else if (AndroidVersion.isScopedStorage()) {
        }
        return false;
    }

    @Override
    public boolean exists() {

        // Exists when it is the root, has an existing backing file, or has a MediaStore id
        // (childId >= 0) even without a file.
        if (!displayPath.equals("pic://") && (backingFile == null || !backingFile.exists()) && childId < 0) {
            return false;
        }
        return true;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public String getAbsolutePath() {
        // Falls back first to the content URI string for id-only entries, then to the display
        // path.
        if (backingFile != null) {
            return backingFile.getAbsolutePath();
        } else if (childId >= 0) {
            return contentUri.toString();
        }

        return getPath();
    }

    @Override
    public long getChildId() {
        if (childId != -1) {
            return childId;
        }
        return (getAbsolutePath() + displayPath).hashCode();
    }

    @Override
    public long getCreatedTime() {
        if (backingFile != null)
            return backingFile.getCreatedTime();
        return 0;
    }

    @Override
    public String getDisplayPath() {
        return displayPath;
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        // Opens through the backing file, else through the ContentResolver on the item URI; a
        // missing item prints the error and returns null.
        if (backingFile != null)
            return backingFile.getInputStream(options);
        else if (childId >= 0) {

            try {
                return App.context.getContentResolver().openInputStream(contentUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public long getLastAccessed() {
        // Unlike getLastModified, this comes only from the backing file, so URI-only entries
        // report 0.
        if (backingFile != null)
            return backingFile.getLastAccessed();
        return 0;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        // Write access mirrors getInputStream: backing file, else the content URI, else null.
        if (backingFile != null)
            return backingFile.getOutputStream(options);
        else if (childId >= 0) {
            try {
                return App.context.getContentResolver().openOutputStream(contentUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public String getPath() {
        return displayPath;
    }

    @Override
    protected String[] getProjection() {
        // Adds DATE_TAKEN, WIDTH and HEIGHT, which fillFromCursor reads by name.
        return new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
    }

    @Override
    public String getText() {
        return getAbsolutePath();
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String internalGetThumbnailUrl() {
        String path = getAbsolutePath();
        // For a non-local path with an id the content URI string is the thumbnail source; local
        // paths and id-less entries return the path itself.
        if (!PathUtils2.isLocalFilePath(path)) {
            if (childId >= 0) {
                return contentUri.toString();
            }
        }
        return path;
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
    public boolean isRoot() {
        return "pic://".equals(displayPath);
    }

    @Override
    protected BaseFile createChild(long id, String name, long length, long lastModified, String absPath) {
        if (DrawableUtils.isEmpty(name)) {
            name = PathUtils2.getFileName(absPath);
        }
        String displayPath = "pic://" + name;
        PicFile pf = new PicFile(displayPath, id, length, lastModified, absPath);
        pf.setName(name);
        return pf;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public List list(FileFilter filter, FileOptions opt) {
        List ret = super.list(filter, opt);
        return addScannedPictures(ret, opt);
    }

    private List addScannedPictures(List res, FileOptions opt) {
        try {
            // A StorageException anywhere stops the scan, but what res already holds is still
            // returned.
            List<PluginFolder> pluginFolders = ScanFolderManager.getInstance().withThumbnailPrefix("picscan://");
            String keywords = null;
            // The keywords option is one string matched as a case-sensitive substring of each
            // name, not split into words.
            if (opt != null)
                keywords = opt.getOption("keywords", null);
            for (PluginFolder pf : pluginFolders) {
                // Non-local or excluded folders are skipped.
                if (!PathUtils2.isLocalPath(pf.getAbsolutePath()) || PathUtils2.isExcludedPath(pf.getAbsolutePath())) {
                    continue;
                }
                List<BaseFile> list = pf.list(FileFilter.PICTURE);
                for (BaseFile node : list) {
                    // Entries already in res by equals are dropped before the keyword test.
                    boolean match = !res.contains(node);
                    if (match && !DrawableUtils.isEmpty(keywords)) {
                        match = node.getName().contains(keywords);
                    }
                    if (match) {
                        res.add(node);
                    }
                }
            }
        } catch (StorageException e) {
            e.printStackTrace();
        }
        return res;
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
    protected void fillFromCursor(BaseFile file, Cursor cursor) {
        // Writes into the given child, not this entry.
        int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        int widthIdx = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
        int heightIdx = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
        long taken = cursor.getLong(idx);
        // E.g. 1,234,567,890,123,456 becomes 1,234,567,890,123 after one division, the first value
        // with at most 13 digits.
        while (taken > 9999999999999L) { // scale values finer than milliseconds down
            taken = taken / 1000;
        }
        ((PicFile) file).dateTaken = taken;
        int width = cursor.getInt(widthIdx);
        int height = cursor.getInt(heightIdx);
        // Dimensions are stored only when both are positive, leaving zero sizes to getDimensions'
        // lazy lookup.
        if (width > 0 && height > 0) {
            ((PicFile) file).dimensions = new int[]{width, height};
        }
    }

    @Override
    protected String buildSearchSelection(String[] keywords) {
        return buildSelection(keywords);
    }

    @Override
    public boolean rename(String newPath) {
        if (backingFile != null) {
            boolean ret = backingFile.rename(newPath);
            if (ret) {
                name = PathUtils2.getFileName(newPath);
                displayPath = "pic://" + name;
            }
            return ret;
        }
        return false;
    }

    @Override
    public void setLastModified(long l) {
        // Ignored without a backing file; otherwise the value is also kept for getLastModified.
        if (backingFile != null) {
            backingFile.setLastModified(l);
            lastModified = l;
        }
    }

    @Override
    public void setName(String name) {
        this.name = name;

    }

    public PicFile(String displayPath, long id, long length, long lastModified, String path) {
        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        sortKey = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        // The item URI is the external images URI plus "/" and the id, e.g. id 7 appends "/7"; a
        // negative id keeps the collection URI.
        if (id >= 0) {
            contentUri = Uri.parse(contentUri.toString() + "/" + id);
        }
        childId = id;
        this.displayPath = displayPath;
        this.name = PathUtils2.getFileName(displayPath);
        // Backing file only for a non-null path, and on scoped storage only for an image file;
        // zero length or modification time is then read from it. Every other case copies the given
        // values, so the one-argument constructor leaves -1 for both.
        if (!AndroidVersion.isScopedStorage() || (path != null && FileTypes.isImageFile(path))) {
            if (path != null) {
                backingFile = new LocalFile(path, false, lastModified);
                this.length = length;
                if (length == 0) {
                    this.length = backingFile.length();
                }
                this.lastModified = lastModified;
                if (lastModified == 0) {
                    this.lastModified = backingFile.getLastModified();
                }
            } else {
                this.length = length;
                this.lastModified = lastModified;
            }
        } else {
            this.length = length;
            this.lastModified = lastModified;
        }
        isDirectory = this.displayPath.equals("pic://");

    }

}
