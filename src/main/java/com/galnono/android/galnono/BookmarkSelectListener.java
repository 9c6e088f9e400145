package com.galnono.android.galnono;

import app.vfs.BaseFile;
import callback.DataCallback;
import chooser.BookmarkChooser;
import java.util.ArrayList;
import java.util.List;
import menu.MenuView;

/**
 * Hands the paths picked in a BookmarkChooser to the callback (TRUE, list of paths).
 */
class BookmarkSelectListener implements MenuView.OnSelectListener {
    final PluginHost host;
    final DataCallback callback;
    final BookmarkChooser chooser;

    BookmarkSelectListener(PluginHost host, DataCallback callback, BookmarkChooser chooser) {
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
