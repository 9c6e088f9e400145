package access;

import android.content.UriPermission;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.galnono.android.App;

/**
 * Files under Android/data and Android/obb, which Android 11 lets the app reach only through a
 * document tree the user granted.
 */
public class SpecialAccessFiles {
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final int THUMB_SIZE = 256;

    /**
     * The thumbnail the documents provider makes for the file, through a granted tree that holds
     * it; null when no granted tree holds it or the provider makes none.
     */
    public static Bitmap getThumbnail(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path == null || !path.startsWith(root))
            return null;
        String rel = path.substring(root.length());
        String docId = "primary:" + (rel.startsWith("/") ? rel.substring(1) : rel);
        for (UriPermission perm : App.context.getContentResolver().getPersistedUriPermissions()) {
            Uri tree = perm.getUri();
            if (!perm.isReadPermission() || !AUTHORITY.equals(tree.getAuthority()))
                continue;
            String treeId = DocumentsContract.getTreeDocumentId(tree);
            if (docId.equals(treeId) || docId.startsWith(treeId.endsWith(":") ? treeId : treeId + "/")) {
                try {
                    Uri doc = DocumentsContract.buildDocumentUriUsingTree(tree, docId);
                    return DocumentsContract.getDocumentThumbnail(App.context.getContentResolver(), doc, new Point(THUMB_SIZE, THUMB_SIZE), null);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
