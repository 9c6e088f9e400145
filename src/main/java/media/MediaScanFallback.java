package media;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.galnono.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Used when a targeted media update failed: single files are announced by broadcast, and a rescan
 * walks the whole shared storage on a background thread and hands it to the scanner.
 */
public class MediaScanFallback {

    public static void scanFile(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        App.context.sendBroadcast(intent);
    }

    public static void rescan() {
        final File root = Environment.getExternalStorageDirectory();
        new Thread("media-rescan") {
            @Override
            public void run() {
                List<String> paths = new ArrayList<>();
                collect(root, paths);
                if (!paths.isEmpty()) {
                    MediaScannerConnection.scanFile(App.context, paths.toArray(new String[0]), null, null);
                }
            }
        }.start();
    }

    public static void run() {
        rescan();
    }

    public static void requestRescan() {
        rescan();
    }

    private static void collect(File dir, List<String> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Hidden folders such as .thumbnails hold no media to index.
                if (!child.getName().startsWith(".")) {
                    collect(child, out);
                }
            } else {
                out.add(child.getAbsolutePath());
            }
        }
    }
}
