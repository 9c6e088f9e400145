package com.galnono.android.galnono;

import app.vfs.BaseFile;
import callback.DataCallback;
import chooser.FilterFileChooser;
import java.util.ArrayList;
import java.util.List;
import menu.MenuView;

/**
 * Hands the paths picked in a FilterFileChooser to the callback (TRUE, list of paths).
 */
class FilterChooserSelectListener implements MenuView.OnSelectListener {
    final PluginHost host;
    final DataCallback callback;
    final FilterFileChooser chooser;

    FilterChooserSelectListener(PluginHost host, DataCallback callback, FilterFileChooser chooser) {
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
