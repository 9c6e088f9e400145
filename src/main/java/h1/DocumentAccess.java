package h1;

import android.content.ContentResolver;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.galnono.android.App;
import com.galnono.android.AppPaths;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.FileOptions;
import app.vfs.BaseFile;
import app.vfs2.LocalFile;

/**
 * Android/data and Android/obb through the storage documents provider (scoped storage): a path
 * under the shared storage is the document "primary:<relative path>" of the tree the user granted.
 */
public class DocumentAccess {

    private static final String AUTHORITY = "com.android.externalstorage.documents";

    private static ContentResolver resolver() {
        return App.context.getContentResolver();
    }

    private static String storageRoot() {
        String root = AppPaths.sdcardPath != null ? AppPaths.sdcardPath : Environment.getExternalStorageDirectory().getAbsolutePath();
        return root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
    }

    static String docId(String path) {
        String root = storageRoot();
        String rel = path.startsWith(root) ? path.substring(root.length()) : path;
        rel = rel.replaceAll("^/+|/+$", "");
        return "primary:" + rel;
    }

    static String pathOf(String docId) {
        int i = docId.indexOf(':');
        String rel = i >= 0 ? docId.substring(i + 1) : docId;
        return rel.isEmpty() ? storageRoot() : storageRoot() + "/" + rel;
    }

    /** The granted tree that holds path, or the Android/data (obb) tree when none is granted. */
    private static Uri treeFor(String path) {
        String id = docId(path);
        for (UriPermission p : resolver().getPersistedUriPermissions()) {
            String treeId = DocumentsContract.getTreeDocumentId(p.getUri());
            if (id.equals(treeId) || id.startsWith(treeId + "/")) {
                return p.getUri();
            }
        }
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, id.startsWith("primary:Android/obb") ? "primary:Android/obb" : "primary:Android/data");
    }

    public static boolean hasPermission(String path) {
        String id = docId(path);
        for (UriPermission p : resolver().getPersistedUriPermissions()) {
            String treeId = DocumentsContract.getTreeDocumentId(p.getUri());
            if (id.equals(treeId) || id.startsWith(treeId + "/")) {
                return true;
            }
        }
        return false;
    }

    public static Uri getUri(String path) {
        return DocumentsContract.buildDocumentUriUsingTree(treeFor(path), docId(path));
    }

    public static Uri getMediaRootUri(String name) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Android/data");
    }

    public static Uri getObbRootUri(String name) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Android/obb");
    }

    public static Uri getMediaAppUri(String name) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Android/data/" + name);
    }

    public static Uri getObbAppUri(String name) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Android/obb/" + name);
    }

    /** The children URI of the folder at path, in tree (or, when null, the tree holding path). */
    public static Uri buildChildrenUri(String path, String childName, Uri tree) {
        return DocumentsContract.buildChildDocumentsUriUsingTree(tree != null ? tree : treeFor(path), docId(path));
    }

    public static Uri queryChildrenUri(String path, String childName, Uri tree, FileOptions options) {
        return buildChildrenUri(path, childName, tree);
    }

    private static Cursor query(Uri uri, String... cols) {
        try {
            return resolver().query(uri, cols, null, null, null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The entries of a children URI (a tree URI lists its top folder), or null when it cannot be read. */
    public static List listChildren(Uri uri) {
        if (uri == null) {
            return null;
        }
        Uri children = uri;
        if (!DocumentsContract.isDocumentUri(App.context, uri) && uri.getPathSegments().size() == 2) {
            children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
        }
        Cursor c = query(children, Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED);
        if (c == null) {
            return null;
        }
        List<BaseFile> ret = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                boolean dir = Document.MIME_TYPE_DIR.equals(c.getString(1));
                LocalFile f = new LocalFile(pathOf(c.getString(0)), dir, c.getLong(2));
                ret.add(f);
            }
        } finally {
            c.close();
        }
        return ret;
    }

    public static List listPathChildren(String path) {
        return listChildren(buildChildrenUri(path, null, null));
    }

    private static String column(String path, String col) {
        Cursor c = query(getUri(path), col);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static boolean exists(String path) {
        return column(path, Document.COLUMN_DOCUMENT_ID) != null;
    }

    public static boolean isDirectory(String path) {
        return Document.MIME_TYPE_DIR.equals(column(path, Document.COLUMN_MIME_TYPE));
    }

    public static long getLength(String path) {
        String v = column(path, Document.COLUMN_SIZE);
        return v == null ? 0 : Long.parseLong(v);
    }

    public static long getLastModified(String path) {
        String v = column(path, Document.COLUMN_LAST_MODIFIED);
        return v == null ? 0 : Long.parseLong(v);
    }

    private static String parentOf(String path) {
        String p = path.replaceAll("/+$", "");
        int i = p.lastIndexOf('/');
        return i > 0 ? p.substring(0, i) : "/";
    }

    private static String nameOf(String path) {
        String p = path.replaceAll("/+$", "");
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public static boolean create(String path, boolean dir) {
        try {
            return DocumentsContract.createDocument(resolver(), getUri(parentOf(path)),
                    dir ? Document.MIME_TYPE_DIR : "application/octet-stream", nameOf(path)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean mkdirs(String path) {
        if (exists(path)) {
            return isDirectory(path);
        }
        String parent = parentOf(path);
        if (!parent.equals(path) && !exists(parent) && !mkdirs(parent)) {
            return false;
        }
        return create(path, true);
    }

    public static boolean deleteByUri(Uri uri) {
        try {
            return DocumentsContract.deleteDocument(resolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean delete(String path, boolean dir) {
        return deleteByUri(getUri(path));
    }

    /** Renames the document at uri to the last name of newPath. */
    public static boolean renameByUri(Uri uri, String newPath) {
        try {
            return DocumentsContract.renameDocument(resolver(), uri, nameOf(newPath)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean rename(String path, String newPath) {
        return renameByUri(getUri(path), newPath);
    }

    public static InputStream openInputStream(String path, long offset) {
        try {
            InputStream in = resolver().openInputStream(getUri(path));
            if (in != null && offset > 0) {
                long left = offset;
                while (left > 0) {
                    long n = in.skip(left);
                    if (n <= 0) {
                        break;
                    }
                    left -= n;
                }
            }
            return in;
        } catch (Exception e) {
            return null;
        }
    }

    public static OutputStream openOutputStream(String path, boolean append) {
        try {
            if (!exists(path) && !create(path, false)) {
                return null;
            }
            return resolver().openOutputStream(getUri(path), append ? "wa" : "wt");
        } catch (Exception e) {
            return null;
        }
    }
}
