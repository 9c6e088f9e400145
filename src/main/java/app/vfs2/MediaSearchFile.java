/*
 * A MediaFileBase for media-store searches. It supplies the WHERE clause and the bound arguments
 * from keywords and an optional folder, and turns each result row into a LocalFile from the row's
 * file path. Its own file operations are inert: paths, names and streams are null, times are 0,
 * and exists, create, rename and delete are false. buildTitleSelection emits two placeholders per
 * keyword, and buildSelectionArgs fills exactly two per keyword, so the two must change together.
 */
package app.vfs2;

import android.database.DatabaseUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import media.MediaFileBase;

import java.io.InputStream;
import java.io.OutputStream;

import app.files.PathUtils2;
import app.files.FileOptions;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;

public class MediaSearchFile extends MediaFileBase {

    /**
     * true by default, which adds no clause. When false, results are limited to rows whose
     * MEDIA_TYPE is NONE, meaning files that aren't audio, image, video or playlist.
     */
    private boolean filterMediaType = true;
    private String folder = null;

    /** folder: only entries under it are found (all when empty). */
    public MediaSearchFile(String folder) {
        this.folder = folder;
    }

    @Override
    public String getPath() {
        return "media_file://";
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isDir() {
        return false;
    }

    /**
     * Only the path is used; the id, name, length and time from the row are ignored in favour of
     * what LocalFile reads itself.
     */
    @Override
    protected BaseFile createEntry(long id, String name, long length, long lastModified, String filePath) {
        return LocalFile.fromPath(filePath);
    }

    @Override
    public String getAbsolutePath() {
        return null;
    }

    @Override
    public String getDisplayPath() {
        return null;
    }

    @Override
    public InputStream getInputStream(FileOptions opt) {
        return null;
    }

    @Override
    public OutputStream getOutputStream(FileOptions opt) {
        return null;
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public boolean rename(String newName) {
        return false;
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public void setLastModified(long timeMillis) {

    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public boolean create() {
        return false;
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
    public long length() {
        return 0;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        return false;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public boolean isMediaSearch() {
        return true;
    }

    /**
     * Each keyword adds a TITLE match and a DISPLAY_NAME match, and all terms are joined with
     * "or", so a row matching any keyword in either column qualifies. Two keywords give "(title
     * like ? or _display_name like ? or title like ? or _display_name like ?)", with four
     * placeholders.
     */
    @Override
    protected String buildTitleSelection(String[] keywords) {
        String titleSelection = "";
        // Null or empty keywords give an empty string, and buildSelection then adds no title
        // clause.
        if (keywords == null || keywords.length <= 0) {
            return titleSelection;
        }

        StringBuilder whereBuilder = new StringBuilder();

        whereBuilder.append("(");
        for (int i = 0; i < keywords.length; i++) {
            if (i > 0) {
                whereBuilder.append(" or ");
            }
            whereBuilder.append(MediaStore.MediaColumns.TITLE);
            whereBuilder.append(" like ?");

            whereBuilder.append(" or ");
            whereBuilder.append(MediaStore.MediaColumns.DISPLAY_NAME);
            whereBuilder.append(" like ?");
        }

        whereBuilder.append(")");
        titleSelection = whereBuilder.toString();
        return titleSelection;
    }

    /**
     * The order matches buildTitleSelection: title then display name for each keyword. ["cat"]
     * gives ["%cat%","%cat%"]. An empty array gives an empty array, and null gives null.
     */
    @Override
    protected String[] buildSelectionArgs(String[] keywords) {

        if (keywords == null) {
            return null;
        }
        String[] selectionArgs = new String[keywords.length * 2];
        for (int i = 0; i < keywords.length; i++) {
            selectionArgs[i * 2] = "%" + keywords[i] + "%";
            selectionArgs[i * 2 + 1] = "%" + keywords[i] + "%";
        }

        return selectionArgs;
    }

    @Override
    protected String buildSelection(String[] keywords) {
        StringBuilder whereBuilder = new StringBuilder();
        boolean and = false;

        // This is the folder field, not the keywords parameter. It becomes a prefix match on DATA, escaped
        // inline rather than bound, so it adds no placeholder to the argument array.
        if (!TextUtils.isEmpty(folder)) {
            // For a folder that normalizes to "/sdcard/Music", this appends "_data like
            // '/sdcard/Music%'".
            whereBuilder.append(MediaStore.MediaColumns.DATA);
            whereBuilder.append(" like ");
            whereBuilder.append(DatabaseUtils.sqlEscapeString(PathUtils2.normalizePath(folder) + "%"));
            and = true;
        }


        // An empty keyword array is skipped here, matching buildTitleSelection returning "" for
        // it, so no dangling "and" is written.
        if (keywords != null && keywords.length > 0) {
            if (and) {
                whereBuilder.append(" and ");
            }
            whereBuilder.append(buildTitleSelection(keywords));
            and = true;
        }

        // The clause is added only when filtering is off, and it uses the constant inline rather
        // than a placeholder, so the argument count is unchanged.
        if (!filterMediaType) {
            if (and) {
                whereBuilder.append(" and ");
            }

            whereBuilder.append(MediaStore.Files.FileColumns.MEDIA_TYPE);
            whereBuilder.append(" = ");
            whereBuilder.append(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        }
        // With no folder, no keywords and filtering on, the selection is an empty string.
        return whereBuilder.toString();
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
    }

    /**
     * Passing false limits the search to non-media files; true, the default, leaves the media type
     * unrestricted.
     */
    public void setFilterMediaType(boolean b) {
        filterMediaType = b;
    }
}
