/*
 * Finds album art for an audio file through the media store. It queries the external audio table
 * for rows whose DATA column equals the normalized path, and takes the first row's id, album id
 * and album key. PathUtils.loadAlbumArt then builds the bitmap from the id and album id. The
 * result is null when no row matches or the row has no album key.
 */
package app.thumbnail;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.galnono.android.App;

import app.files.PathUtils;
import app.files.PathUtils2;

public abstract class AudioAlbumArtLoader {
    public static Bitmap getAudioAlbumArt(String path) {
        String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM_KEY};
        String[] filterArgs = new String[]{PathUtils2.normalizePath(path)};
        String filterString = MediaStore.Audio.Media.DATA + "=?";
        Cursor cursor = App.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                filterString, filterArgs, null);
        Bitmap b = null;
        // Only the first matching row is read; any further rows for the same path are ignored.
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            String albumKey = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY));
            // The album key is only a gate: a row without one is treated as having no album, and
            // no art lookup is made.
            if (albumKey != null) {
                b = PathUtils.loadAlbumArt(App.context, id, albumId);
            }
        }
        cursor.close();
        return b;
    }
}
