package app.files;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Size;

import com.galnono.android.App;

import java.io.InputStream;

/**
 * Paths of media-store rows and content uris.
 */
public abstract class PathUtils {

    /** The local path of a media-store path or row id, file:// uri or content uri; null if none. */
    public static String getLocalPath(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        if (path.startsWith("/")) {
            return PathUtils2.normalizePath(path);
        }
        if (path.startsWith("file://")) {
            return Uri.parse(path).getPath();
        }
        // a bare row id: the _data of the media-store row with that _id
        boolean rowId = TextUtils.isDigitsOnly(path);
        if (rowId || path.startsWith("content://")) {
            Uri uri = rowId ? MediaStore.Files.getContentUri("external") : Uri.parse(path);
            try (Cursor c = App.context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    rowId ? MediaStore.MediaColumns._ID + "=?" : null, rowId ? new String[]{path} : null, null)) {
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static String getMediaPath(String path) {
        return getLocalPath(path);
    }

    public static String resolve(String path) {
        return getLocalPath(path);
    }

    /** The disk-cache key of a content uri's thumbnail: the local path of its file, if any. */
    public static String toCacheKey(String uri) {
        return getLocalPath(uri);
    }

    /** The display name a content provider gives for uri; null when it gives none. */
    public static String getContentFileName(String uri) {
        try (Cursor c = App.context.getContentResolver().query(Uri.parse(uri),
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** The cover of a song's album: the album thumbnail, else the song's embedded art. */
    public static Bitmap loadAlbumArt(Context context, long songId, long albumId) {
        try {
            Uri album = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId);
            return context.getContentResolver().loadThumbnail(album, new Size(512, 512), null);
        } catch (Exception e) {
        }
        try {
            Uri song = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            return context.getContentResolver().loadThumbnail(song, new Size(512, 512), null);
        } catch (Exception e) {
        }
        try (InputStream in = context.getContentResolver().openInputStream(
                Uri.parse("content://media/external/audio/media/" + songId + "/albumart"))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
