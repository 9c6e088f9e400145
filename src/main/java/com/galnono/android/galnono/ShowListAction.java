package com.galnono.android.galnono;

import callback.DataCallback;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Once the zip library is there: lists the entries of the zip archive; with candidates given only those found in it. The callback gets (TRUE, the names), or (TRUE, [defaultValue]) when none is found, or (FALSE, the error).
 */
class ShowListAction implements DataCallback {
    final PluginHost host;
    final DataCallback callback;
    final String archive;
    final List candidates;
    final String defaultValue;

    ShowListAction(PluginHost host, DataCallback callback, String archive, List candidates, String defaultValue) {
        this.host = host;
        this.callback = callback;
        this.archive = archive;
        this.candidates = candidates;
        this.defaultValue = defaultValue;
    }

    @Override
    public void onData(Object ok, Object detail) {
        if (!Boolean.TRUE.equals(ok)) {
            callback.onData(Boolean.FALSE, detail);
            return;
        }
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (candidates == null || candidates.contains(e.getName())) {
                    names.add(e.getName());
                }
            }
        } catch (Exception ex) {
            callback.onData(Boolean.FALSE, ex.getMessage());
            return;
        }
        if (names.isEmpty() && defaultValue != null) {
            names.add(defaultValue);
        }
        callback.onData(Boolean.TRUE, names);
    }
}
