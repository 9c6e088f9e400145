package com.galnono.android.galnono;

import android.view.View;
import app.vfs.BaseFile;
import callback.DataCallback;
import chooser.MediaChooser;
import java.util.ArrayList;
import java.util.List;

/**
 * The positive button of a MediaChooser: closes it and hands the picked paths to the callback (TRUE, list of paths); with nothing picked and empty not allowed it does nothing.
 */
class MediaConfirmListener implements View.OnClickListener {
    final PluginHost host;
    final MediaChooser dialog;
    final DataCallback callback;

    MediaConfirmListener(PluginHost host, MediaChooser dialog, DataCallback callback) {
        this.host = host;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (!dialog.canConfirm()) {
            return;
        }
        List<String> paths = new ArrayList<>();
        for (BaseFile f : dialog.getSelected()) {
            paths.add(f.getAbsolutePath());
        }
        dialog.close();
        callback.onData(Boolean.TRUE, paths);
    }
}
