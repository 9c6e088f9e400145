package media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.galnono.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.vfs.BaseFile;

/**
 * Keeps the system media index in step with file operations: new or changed files are handed to
 * the media scanner, removed files and folders are dropped from MediaStore, renamed entries get
 * their new path.
 */
public class MediaScanner {
    private static final String DATA = MediaStore.MediaColumns.DATA;

    private static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    private static ContentResolver resolver() {
        return App.context.getContentResolver();
    }

    public static void scanFile(String path) {
        MediaScannerConnection.scanFile(App.context, new String[]{path}, null, null);
    }

    /**
     * Hands every path to the system scanner in one request. mimeTypes may be null.
     */
    public static void scanFiles(List<String> paths, String[] mimeTypes) throws MediaScanException {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        Context context = App.context;
        try {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), mimeTypes, null);
        } catch (RuntimeException e) {
            throw new MediaScanException("media scan failed", e);
        }
    }

    /**
     * A folder is scanned with every file below it.
     */
    public static void scan(String path) throws MediaScanException {
        List<String> paths = new ArrayList<>();
        collect(new File(path), paths);
        scanFiles(paths, null);
    }

    public static void scan(BaseFile file) {
        try {
            scan(file.getAbsolutePath());
        } catch (MediaScanException e) {
            e.printStackTrace();
            MediaScanFallback.rescan();
        }
    }

    /**
     * Scans the changed files and the folders they were written into.
     */
    public static void scan(List<String> files, Set<String> dirs) throws MediaScanException {
        List<String> paths = new ArrayList<>(files);
        if (dirs != null) {
            paths.addAll(dirs);
        }
        scanFiles(paths, null);
    }

    private static void collect(File file, List<String> out) {
        out.add(file.getAbsolutePath());
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                collect(child, out);
            }
        }
    }

    /**
     * The file is already gone; MediaStore refuses with a SecurityException the rows that another
     * app owns (or, in Robolectric, rows that it never indexed), and those stay for its own scan.
     */
    public static void removeFile(String path) {
        try {
            resolver().delete(filesUri(), DATA + "=?", new String[]{path});
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void removeFiles(List<String> paths) {
        for (String path : paths) {
            removeFile(path);
        }
    }

    /**
     * folder ends with "/"; the folder's own entry and every entry below it are removed.
     */
    public static void removeFolder(String folder) {
        String dir = folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
        String escaped = dir.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        resolver().delete(filesUri(), DATA + "=? OR " + DATA + " LIKE ? ESCAPE '\\'", new String[]{dir, escaped + "/%"});
    }

    public static void removeDirs(List<String> dirs) {
        for (String dir : dirs) {
            removeFolder(dir);
        }
    }

    public static void removeDirectories(List<String> dirs) {
        removeDirs(dirs);
    }

    /**
     * Points the index entry of from at to; without an entry the new path is scanned instead.
     */
    public static void rename(String from, String to) {
        ContentValues values = new ContentValues();
        values.put(DATA, to);
        int rows = 0;
        try {
            rows = resolver().update(filesUri(), values, DATA + "=?", new String[]{from});
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (rows == 0) {
            scanFile(to);
        }
    }
}
