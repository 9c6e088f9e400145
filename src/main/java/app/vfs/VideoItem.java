package app.vfs;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Video;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import com.galnono.android.App;

import app.files.AndroidVersion;
import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.FileTypes;
import app.files.Logger;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;
import media.MediaFileBase;
import app.media.VideoInfo;
import app.media.VideoInfoLoader;
import app.vfs2.LocalFile;
import app.mediascan.PluginFolder;
import app.mediascan.ScanFolderManager;

import nodes.FileNode;
import app.filemeta.ImageMetaSource;
import app.media.MediaDurationSource;
import app.filter.FileFilter;

public class VideoItem extends MediaFileBase implements FileNode, ImageMetaSource, MediaDurationSource {
    /**
     * Stays null for the root, and under scoped storage it stays null unless
     * FileTypes.isDirectAccess accepts the path; delete and rename need it to succeed.
     */
    private LocalFile backingFile = null;
    private String displayPath;
    private String name = null;
    private long size = 0;
    private long lastModifiedTime = 0;
    /**
     * Filled per item by fillFromCursor.
     */
    protected long dateTaken = 0;
    /**
     * -1 or 0 means not loaded yet, so getDuration keeps trying to load it until durationUnknown
     * is set.
     */
    private long duration = -1;

    private long lastAccessedTime = 0;

    private boolean directory;

    /**
     * Set once loadFullInfo returns null, so later getDuration calls stop retrying and return the
     * stored value.
     */
    private boolean durationUnknown = false;
    /**
     * Shared cache: getDuration stores a full load here, and getResolution reuses it instead of
     * loading again.
     */
    private VideoInfo videoInfo;

    /**
     * Delegates with id -1, so contentUri stays the base collection URI and no backing file is
     * made; only the root gets its name from a string resource.
     */
    public VideoItem(String path) {
        this(path, -1, -1, -1, null);
        if ("video://".equals(path)) {
            name = ResourceHelper.getString(R.string.video_plugin_name);
        }
    }

    /**
     * Size and time are stored as given on scoped storage without direct access; when there is a
     * backing path, a size or time of 0 is replaced by the file's own value; with neither, both
     * stay 0.
     */
    private VideoItem(String path, long id, long size, long lastModified, String backingFilepath) {
        displayPath = path;
        contentUri = Video.Media.EXTERNAL_CONTENT_URI;
        titleCol = Video.Media.TITLE;
        if (id >= 0) {
            // E.g. id 42 gives the base collection URI followed by "/42".
            contentUri = Uri.parse(contentUri.toString() + "/" + id);
        }
        this.id = id;
        if (AndroidVersion.isScopedStorage() && (backingFilepath == null || !FileTypes.isDirectAccess(backingFilepath))) {
            this.size = size;
            this.lastModifiedTime = lastModified;
        } else if (backingFilepath != null) {
            backingFile = new LocalFile(backingFilepath, false, lastModified);
            this.size = size;
            if (size == 0) {
                this.size = backingFile.length();
            }
            this.lastModifiedTime = lastModified;
            if (lastModified == 0) {
                this.lastModifiedTime = backingFile.getLastModified();
            }
        }
        name = PathUtils2.getFileName(displayPath);
        directory = displayPath.equals("video://");
    }

    /**
     * Returns null unless PathUtils2.isMediaPath accepts the path.
     */
    public static VideoItem fromPath(String path) {
        if (!PathUtils2.isMediaPath(path))
            return null;
        return new VideoItem(path);
    }

    /**
     * Skips folders that are not local, are excluded, or whose listing throws. A file is added
     * only if the list does not already contain it by equals, and, when a "keywords" option is
     * set, only if its name contains that text as a case-sensitive substring.
     */
    private List<BaseFile> scanVideos(List<BaseFile> videos, FileOptions flags) {
        List<PluginFolder> folders = ScanFolderManager.getInstance().withThumbnailPrefix("videoscan://");
        String keywords = null;
        if (flags != null) {
            keywords = flags.getString("keywords", null);
        }
        for (PluginFolder folder : folders) {
            if (!PathUtils2.isLocalPath(folder.getAbsolutePath()) || PathUtils2.isExcludedPath(folder.getAbsolutePath()))
                continue;
            List<BaseFile> subFiles;
            try {
                subFiles = folder.list(FileFilter.VIDEO);
            } catch (StorageException e) {
                e.printStackTrace();
                continue;
            }
            for (BaseFile f : subFiles) {
                boolean add = !videos.contains(f);
                if (add && !DrawableUtils.isEmpty(keywords)) {
                    add = f.getName().contains(keywords);
                }
                if (add) {
                    videos.add(f);
                }
            }
        }
         return videos;
    }
    
    /**
     * Loads the basic info on first use. Returns "N/A" if either dimension is 0; e.g. 1920 and
     * 1080 give "1920x1080".
     */
    public String getResolution() {
        if (videoInfo == null) {
            videoInfo = VideoInfoLoader.getInstance().loadInfo(this);
        }
        if (videoInfo.width == 0 || videoInfo.height == 0) {
            return "N/A";
        }
        return videoInfo.width + "x" + videoInfo.height;
    }

    @Override
    public boolean create() {
        return false;
    }

    /**
     * Returns true if the file is already gone, and false for a directory or when there is no
     * backing file.
     */
    @Override
    public boolean delete(DeleteCallback deleteCallback) {
        if (backingFile != null) {
            File f = new File(backingFile.getAbsolutePath());
            if (!f.exists())
                return true;
            if (f.isDirectory())
                return false;
            return backingFile.delete(deleteCallback);
        }
        return false;
    }

    /**
     * The root always exists; without a live backing file, an item with a media-store id of 0 or
     * more is still reported as existing.
     */
    @Override
    public boolean exists() {
        if (displayPath.equals("video://"))
            return true;

        if (backingFile == null || !backingFile.exists())
            return id < 0 ? false : true;

        return true;
    }

    @Override
    public long getDateTaken() {
        return this.dateTaken;
    }

    @Override
    public String getAbsolutePath() {
        // Returns the backing file path, then the content URI when the id is known, and otherwise
        // null, as for the root.
        if (backingFile != null)
            return backingFile.getAbsolutePath();
        return id < 0 ? null : contentUri.toString();
    }

    @Override
    public long getChildId() {
        return id == -1 ? (getAbsolutePath() + displayPath).hashCode() : id;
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
    public InputStream getInputStream(FileOptions flags) {
        // Reads the backing file first, then the content resolver; a missing content entry is
        // printed and gives null.
        if (backingFile != null)
            return backingFile.getInputStream(flags);
        if (id >= 0) {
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
        // Uses an explicitly set time if it is positive, then the backing file's modified time,
        // then the stored modified time.
        if (lastAccessedTime > 0)
            return lastAccessedTime;
        long ret = lastModifiedTime;
        if (backingFile != null) {
            ret = backingFile.getLastModified();
        }
        return ret;
    }

    @Override
    public long getLastModified() {
        return lastModifiedTime;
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
    public OutputStream getOutputStream(FileOptions flags) {
        if (backingFile != null)
            return backingFile.getOutputStream(flags);
        if (id >= 0) {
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
    public String getText() {
        return getAbsolutePath();
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public long getDuration() {
        // Loads only when the stored duration is not positive; a cursor-supplied duration above 0
        // skips the load entirely.
        if (duration <= 0 && !durationUnknown) {
            Logger.debug("videoFile","##getduraiton start" + contentUri);
            VideoInfo videoInfo = VideoInfoLoader.getInstance().loadFullInfo(this);

            if (videoInfo != null) {
                this.duration = videoInfo.duration;
                this.videoInfo = videoInfo;

                Logger.debug("videoFile","##getduraiton " + duration + ", uri " + contentUri);
            } else {
                durationUnknown = true;
            }
        }
        return duration;
    }

    @Override
    public String internalGetThumbnailUrl() {
        String absPath = getAbsolutePath();
        // Uses the content URI when the id is known and the absolute path is not a media path;
        // otherwise it uses the absolute path.
        return !PathUtils2.isMediaPath(absPath) && id >= 0 ? contentUri.toString() : absPath;
    }

    @Override
    public boolean isDir() {
        return directory;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    protected BaseFile createItem(long id, String title, long size, long dateModified, String data) {
        if (DrawableUtils.isEmpty(title))
            title = PathUtils2.getFileName(data);
        String path = "video://" + title;
        VideoItem item = new VideoItem(path, id, size, dateModified, data);
        item.setName(title);
        return item;
    }

    @Override
    public boolean isVideoRoot() {
        return "video://".equals(displayPath);
    }

    @Override
    public long length() {
        return size;
    }

    @Override
    public List<BaseFile> list(FileFilter filter, FileOptions flags) {
        // The scan-folder results are appended after the media-store results, so an item that
        // already appears in the list by equals is not added twice.
        List<BaseFile> files = super.list(filter, flags);
        return scanVideos(files, flags);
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
    protected void fillFromCursor(BaseFile basefile, Cursor cursor) {
        int datetakenIndex = cursor.getColumnIndex(Video.Media.DATE_TAKEN);
        // E.g. 1600000000000000 is divided once to give 1600000000000, which is no longer above
        // the limit.
        long datetaken = cursor.getLong(datetakenIndex);
        // scale oversized timestamps down until they fit a millisecond value
        while (datetaken > 9999999999999L) {
            datetaken = datetaken / 1000;
        }
        ((VideoItem) basefile).dateTaken = datetaken;
        int durationIndex = cursor.getColumnIndex(Video.Media.DURATION);
        ((VideoItem) basefile).duration = cursor.getLong(durationIndex);
    }

    @Override
    protected String[] getProjection() {
        return new String[] { Video.Media._ID, Video.Media.DATA, Video.Media.SIZE, Video.Media.DISPLAY_NAME,
                Video.Media.DATE_MODIFIED, Video.Media.DATE_TAKEN, Video.Media.DURATION };
    }

    @Override
    protected String buildQuery(String[] keywords) {
        return buildDefaultQuery(keywords);
    }

    @Override
    public boolean rename(String newName) {
        if (backingFile != null) {
            // On success, the name and display path are rebuilt from the new name's file part; on
            // failure, both keep their old values.
            boolean ret = backingFile.rename(newName);
            if (ret) {
                name = PathUtils2.getFileName(newName);
                displayPath = "video://" + name;
            }
            return ret;
        }
        return false;
    }

    @Override
    public void setLastAccessed(long lastAccessed) {
        this.lastAccessedTime = lastAccessed;
    }

    @Override
    public void setLastModified(long lastModified) {
        // Writes the time to the backing file when there is one, and always updates the cached
        // value that getLastModified returns.
        if (backingFile != null)
            backingFile.setLastModified(lastModified);
        this.lastModifiedTime = lastModified;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

}
