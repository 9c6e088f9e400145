package app.vfs;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.files.AndroidVersion;
import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.FileTypes;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;
import app.mediascan.PluginFolder;
import app.mediascan.ScanFolderManager;
import app.vfs2.LocalFile;
import nodes.FileNode;
import app.media.MediaDurationSource;
import media.MediaFileBase;
import app.filter.FileFilter;

public class MusicFile extends MediaFileBase implements FileNode, MediaDurationSource {
    private boolean isDirectory;
    /**
     * -1 until fillFromCursor reads the MediaStore duration.
     */
    private long duration = -1;
    private String displayPath;
    /**
     * Set by the constructor only for a non-null path, and on scoped storage only when that path
     * is a media file; null means file operations fail.
     */
    private LocalFile backingFile = null;
    public String title;
    public String album;
    public String artist;
    private String name = null;
    private long length = 0;
    /**
     * Seeded from the constructor's lastModified and updated by setLastModified; this is what
     * getLastAccessed returns.
     */
    private long lastAccessed = 0;

    public MusicFile(String path) {
        this(path, -1, -1, -1, null);
        if ("music://".equals(path)) {
            name = ResourceHelper.getString(R.string.music_plugin_name);
        }
    }

    /**
     * Null for paths PathUtils2 does not accept as music paths.
     */
    public static MusicFile fromMusicPath(String displayPath) {
        if (!PathUtils2.isMusicPath(displayPath)) {
            return null;
        }
        return new MusicFile(displayPath);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    protected void fillFromCursor(BaseFile file, Cursor cursor) {
        // Fills the given child, not this entry; columns are looked up by name, so getProjection
        // must include duration, title, album and artist.
        MusicFile mf = (MusicFile) file;
        mf.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        mf.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        mf.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        mf.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
    }

    private List addScannedTracks(List res) {
        List<PluginFolder> pluginFolders = ScanFolderManager.getInstance().withThumbnailPrefix("musicscan://");
        // A StorageException from any folder stops the remaining scan, but tracks already appended
        // stay in res, which is returned mutated either way.
        try {
            for (PluginFolder pf : pluginFolders) {
                // Only local, non-excluded folders contribute tracks.
                if (!PathUtils2.isLocalPath(pf.getAbsolutePath()) || PathUtils2.isExcludedPath(pf.getAbsolutePath())) {
                    continue;
                }
                List<BaseFile> list = pf.list(FileFilter.MUSIC);
                for (BaseFile node : list) {
                    // contains relies on equals, so a track already returned by the MediaStore
                    // query is not added twice.
                    if (!res.contains(node))
                        res.add(node);
                }
            }
        } catch (StorageException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        // A backing file already missing on disk counts as deleted, a directory is refused, and
        // only a regular file is deleted through the backing file; without one the delete fails.
        if (backingFile != null) {
            File f = new File(backingFile.getAbsolutePath());
            if (!f.exists())
                return true;
            else if (!f.isDirectory())
                return backingFile.delete(callback);
        }
        return false;
    }

    @Override
    public boolean exists() {
        // The root always exists; any other entry needs a backing file that currently exists.
        if (!displayPath.equals("music://") && (backingFile == null || !backingFile.exists())) {
            return false;
        }
        return true;
    }

    @Override
    public String getAbsolutePath() {
        // Prefers the real file path; without a backing file this is the display path.
        return backingFile != null ? backingFile.getAbsolutePath() : getPath();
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
        if (backingFile != null)
            return backingFile.getInputStream(options);
        return null;
    }

    @Override
    public long getLastAccessed() {
        return lastAccessed;
    }

    @Override
    public long getLastModified() {
        if (backingFile != null)
            return backingFile.getLastModified();
        return 0;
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
        if (backingFile != null)
            return backingFile.getOutputStream(options);
        return null;
    }

    @Override
    public String getPath() {
        return displayPath;
    }

    @Override
    protected String[] getProjection() {
        // Besides id, data path, size, display name and modification date, adds duration, title,
        // album and artist for fillFromCursor.
        return new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};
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
        return getAbsolutePath();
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
        return "music://".equals(displayPath);
    }

    @Override
    protected BaseFile createChild(long id, String name, long length, long lastModified, String absPath) {
        if (DrawableUtils.isEmpty(name)) {
            name = PathUtils2.getFileName(absPath);
        }
        String displayPath = "music://" + name;
        MusicFile mf = new MusicFile(displayPath, id, length, lastModified, absPath);
        mf.setName(name);
        return mf;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public List list(FileFilter filter, FileOptions opt) {
        List ret = super.list(filter, opt);
        return addScannedTracks(ret);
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
    protected String buildSelection(String[] keywords) {
        // Null or empty keywords give an empty selection string.
        if (keywords == null || keywords.length <= 0)
            return "";

        StringBuilder sb = new StringBuilder();
        sb.append("(");
        String field = MediaStore.Audio.Media.TITLE;
        // Each keyword adds a group of four LIKE tests on display name, title, album and artist,
        // groups joined by "or", all inside one pair of parentheses; two keywords give eight
        // placeholders.
        for (int i = 0; i < keywords.length; i++) {
            if (i > 0)
                sb.append(" or ");
            sb.append(MediaStore.Audio.Media.DISPLAY_NAME).append(" like ? or ");
            sb.append(field).append(" like ? or ");
            sb.append(MediaStore.Audio.Media.ALBUM).append(" like ? or ");
            sb.append(MediaStore.Audio.Media.ARTIST).append(" like ?");
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    protected String[] buildSelectionArgs(String[] keywords) {
        // Expects non-null keywords and yields four arguments per keyword in the order of
        // buildSelection's placeholders, each wrapped in % for a substring match, e.g. "rock"
        // gives "%rock%" four times.
        String[] searchKeywords = new String[keywords.length * 4];
        for (int i=0; i<keywords.length; i++) {
            searchKeywords[i*4] = "%" + keywords[i] + "%";
            searchKeywords[i*4 + 1] = "%" + keywords[i] + "%";
            searchKeywords[i*4 + 2] = "%" + keywords[i] + "%";
            searchKeywords[i*4 + 3] = "%" + keywords[i] + "%";
        }
        return searchKeywords;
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
                displayPath = "music://" + name;
            }
            return ret;
        }
        return false;
    }

    @Override
    public void setLastModified(long l) {
        // Without a backing file nothing changes; otherwise the value is also kept as
        // lastAccessed.
        if (backingFile != null) {
            backingFile.setLastModified(l);
            lastAccessed = l;
        }
    }

    @Override
    public void setName(String name) {
        this.name = name;

    }

    /**
     * The item URI is the external audio URI plus "/" and the id, e.g. id 42 appends "/42"; a
     * negative id keeps the collection URI and is still stored as childId.
     */
    public MusicFile(String displayPath, long id, long length, long lastModified, String path) {
        this.displayPath = displayPath;
        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (id >= 0) {
            contentUri = Uri.parse(contentUri.toString() + "/" + id);
        }
        childId = id;
        sortKey = MediaStore.Audio.Media.TITLE_KEY;


        // Zero length or modification time is filled from the backing file once made. On scoped
        // storage without a usable path the given values are kept as is, while off scoped storage
        // with a null path length and lastAccessed stay 0.
        if (!AndroidVersion.isScopedStorage() || (path != null && FileTypes.isMediaFile(path))) {
            if (path != null) {
                backingFile = new LocalFile(path, false, lastModified);
                this.length = length;
                if (length == 0) {
                    this.length = backingFile.length();
                }
                this.lastAccessed = lastModified;
                if (lastModified == 0) {
                    this.lastAccessed = backingFile.getLastModified();
                }
            }
        } else {
            this.length = length;
            this.lastAccessed = lastModified;
        }

        // Name comes from the display path and callers may replace it afterwards; only the root is
        // a directory.
        name = PathUtils2.getFileName(this.displayPath);
        isDirectory = this.displayPath.equals("music://");


    }

}
