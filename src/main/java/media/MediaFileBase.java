package media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.galnono.android.App;

import java.util.ArrayList;
import java.util.List;

import app.files.FileOptions;
import app.filter.FileFilter;
import app.vfs.BaseFile;

/**
 * The media-library base: a root entry lists the rows of {@link #contentUri} from MediaStore,
 * each row made into an entry by the subclass's create hook and filled by fillFromCursor.
 * Keywords come from the "keywords" option (split on blanks).
 */
public abstract class MediaFileBase extends BaseFile {

    protected Uri contentUri = MediaStore.Files.getContentUri("external");
    /** The MediaStore row id of this entry, -1 when it did not come from a query. */
    protected long childId = -1;
    protected long id = -1;
    protected String sortKey = null;
    protected String titleCol = MediaStore.MediaColumns.TITLE;

    public static class MediaTags {
        public String album;
        public String artist;
        public String title;
        public long duration = -1;
    }

    /** Reads album, artist, title and duration of a media file; null when it cannot be read. */
    public static MediaTags readTags(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            MediaTags tags = new MediaTags();
            tags.album = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            tags.artist = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            tags.title = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) {
                tags.duration = Long.parseLong(d.trim());
            }
            return tags;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    public boolean isRoot() {
        return isVideoRoot();
    }

    public boolean isVideoRoot() {
        return false;
    }

    public boolean isMediaSearch() {
        return false;
    }

    protected String[] getProjection() {
        return new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED};
    }

    /** The selection of a listing; subclasses replace it or one of the steps below. */
    protected String buildQuery(String[] keywords) {
        return buildDefaultQuery(keywords);
    }

    protected String buildDefaultQuery(String[] keywords) {
        return getSelection(keywords);
    }

    protected String getSelection(String[] keywords) {
        if ((keywords == null || keywords.length == 0) && !isMediaSearch()) {
            return null;
        }
        return buildSearchSelection(keywords);
    }

    protected String buildSearchSelection(String[] keywords) {
        return buildSelection(keywords);
    }

    protected String buildSelection(String[] keywords) {
        return buildTitleSelection(keywords);
    }

    /** Two placeholders per keyword: title, then display name. */
    protected String buildTitleSelection(String[] keywords) {
        if (keywords == null || keywords.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < keywords.length; i++) {
            if (i > 0) {
                sb.append(" or ");
            }
            sb.append(titleCol).append(" like ? or ").append(MediaStore.MediaColumns.DISPLAY_NAME).append(" like ?");
        }
        return sb.append(")").toString();
    }

    protected String[] buildSelectionArgs(String[] keywords) {
        String[] args = new String[keywords.length * 2];
        for (int i = 0; i < keywords.length; i++) {
            args[i * 2] = "%" + keywords[i] + "%";
            args[i * 2 + 1] = "%" + keywords[i] + "%";
        }
        return args;
    }

    /**
     * Makes the entry of one row; the hook has four names across versions, and the one a
     * subclass overrides is reached.
     */
    protected BaseFile createChild(long id, String name, long length, long lastModified, String path) {
        return createFile(id, name, length, lastModified, path);
    }

    protected BaseFile createFile(long id, String name, long length, long lastModified, String path) {
        return createItem(id, name, length, lastModified, path);
    }

    protected BaseFile createItem(long id, String name, long length, long lastModified, String path) {
        return createEntry(id, name, length, lastModified, path);
    }

    protected BaseFile createEntry(long id, String name, long length, long lastModified, String path) {
        return null;
    }

    protected void fillFromCursor(BaseFile file, Cursor cursor) {
    }

    @Override
    public List list(FileFilter filter, FileOptions opt) {
        List<BaseFile> ret = new ArrayList<>();
        if (!isRoot() && !isMediaSearch()) {
            return ret;
        }
        String[] keywords = null;
        String kw = opt != null ? opt.getOption("keywords", null) : null;
        if (kw != null && kw.trim().length() > 0) {
            keywords = kw.trim().split("\\s+");
        }
        String selection = buildQuery(keywords);
        if (selection != null && selection.isEmpty()) {
            selection = null;
        }
        String[] args = null;
        if (keywords != null && selection != null && selection.indexOf('?') >= 0) {
            args = buildSelectionArgs(keywords);
        }
        ContentResolver resolver = App.context.getContentResolver();
        Cursor cursor = resolver.query(contentUri, getProjection(), selection, args, sortKey);
        if (cursor == null) {
            return ret;
        }
        try {
            int idIdx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int dataIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int sizeIdx = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int nameIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            int timeIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            while (cursor.moveToNext()) {
                long rowId = cursor.getLong(idIdx);
                String path = dataIdx >= 0 ? cursor.getString(dataIdx) : null;
                long size = sizeIdx >= 0 ? cursor.getLong(sizeIdx) : 0;
                String name = nameIdx >= 0 ? cursor.getString(nameIdx) : null;
                // DATE_MODIFIED is kept in seconds
                long modified = timeIdx >= 0 ? cursor.getLong(timeIdx) * 1000 : 0;
                BaseFile child = createChild(rowId, name, size, modified, path);
                if (child == null) {
                    continue;
                }
                if (child instanceof MediaFileBase) {
                    ((MediaFileBase) child).id = rowId;
                    fillFromCursor(child, cursor);
                }
                if (filter == null || filter.accept(child)) {
                    ret.add(child);
                }
            }
        } finally {
            cursor.close();
        }
        return ret;
    }

    /** Drops the library row of a file that was deleted on disk. */
    public void onFileDeleted(String path) {
        App.context.getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    public void notifyDeleted(String path) {
        onFileDeleted(path);
    }

    public void removePath(String path) {
        onFileDeleted(path);
    }

    public void remove(String path) {
        onFileDeleted(path);
    }
}
