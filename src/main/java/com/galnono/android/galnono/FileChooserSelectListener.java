package com.galnono.android.galnono;

import app.vfs.BaseFile;
import callback.DataCallback;
import chooser.FileChooser;
import java.util.ArrayList;
import java.util.List;
import menu.MenuView;

/**
 * Hands the paths picked in a FileChooser to the callback (TRUE, list of paths).
 */
class FileChooserSelectListener implements MenuView.OnSelectListener {
    final PluginHost host;
    final DataCallback callback;
    final FileChooser chooser;

    FileChooserSelectListener(PluginHost host, DataCallback callback, FileChooser chooser) {
        this.host = host;
        this.callback = callback;
        this.chooser = chooser;
    }

    @Override
    public void onSelected(List<BaseFile> files) {
        List<String> paths = new ArrayList<>();
        for (BaseFile f : files) {
            paths.add(f.getAbsolutePath());
        }
        callback.onData(Boolean.TRUE, paths);
    }
}
