package app.storage;

import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.galnono.android.App;

/**
 * Whether the user has granted folder access (a persisted document-tree permission) that covers a
 * path on primary shared storage, as Android 11 requires for Android/data and Android/obb.
 */
public class StorageAccess {
    public static boolean isGranted(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path == null || !path.startsWith(root)) {
            return false;
        }
        String rel = path.substring(root.length());
        if (rel.startsWith("/")) {
            rel = rel.substring(1);
        }
        String docId = "primary:" + rel;
        for (UriPermission perm : App.context.getContentResolver().getPersistedUriPermissions()) {
            Uri uri = perm.getUri();
            if (!perm.isReadPermission() || !"com.android.externalstorage.documents".equals(uri.getAuthority())
                    || !DocumentsContract.isTreeUri(uri)) {
                continue;
            }
            String tree = DocumentsContract.getTreeDocumentId(uri);
            if (docId.equals(tree) || docId.startsWith(tree.endsWith(":") ? tree : tree + "/")) {
                return true;
            }
        }
        return false;
    }
}
