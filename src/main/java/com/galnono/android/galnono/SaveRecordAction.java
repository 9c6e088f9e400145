package com.galnono.android.galnono;

import callback.DataCallback;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Once the zip library is there: extracts the zip archive into the folder dest (only the entries under prefix, when given; name renames a single extracted file) and tells the callback (TRUE, dest) or (FALSE, the error).
 */
class SaveRecordAction implements DataCallback {
    final PluginHost host;
    final DataCallback callback;
    final String archive;
    final String prefix;
    final String name;
    final String dest;

    SaveRecordAction(PluginHost host, DataCallback callback, String archive, String prefix, String name, String dest) {
        this.host = host;
        this.callback = callback;
        this.archive = archive;
        this.prefix = prefix;
        this.name = name;
        this.dest = dest;
    }

    @Override
    public void onData(Object ok, Object detail) {
        if (!Boolean.TRUE.equals(ok)) {
            if (callback != null) {
                callback.onData(Boolean.FALSE, detail);
            }
            return;
        }
        File root = new File(dest);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (prefix != null && !e.getName().startsWith(prefix)) {
                    continue;
                }
                File out = new File(root, name != null && !e.isDirectory() ? name : e.getName());
                if (!out.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    continue;
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = zip.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } catch (Exception ex) {
            if (callback != null) {
                callback.onData(Boolean.FALSE, ex.getMessage());
            }
            return;
        }
        if (callback != null) {
            callback.onData(Boolean.TRUE, dest);
        }
    }
}
