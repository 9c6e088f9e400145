package mediastore;

import android.provider.MediaStore;

import com.galnono.android.App;

/**
 * Tells MediaStore observers that the external volume changed, so media lists reload.
 */
public class MediaStoreHelper {
    public static void refresh() {
        App.context.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
    }
}
