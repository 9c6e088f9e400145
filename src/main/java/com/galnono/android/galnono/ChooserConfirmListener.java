package com.galnono.android.galnono;

import android.view.View;
import app.vfs.BaseFile;
import callback.DataCallback;
import java.util.ArrayList;
import java.util.List;
import chooser.FileChooser;

/**
 * The positive button of a chooser: closes it and hands the picked paths to the callback (TRUE, list of paths); with nothing picked and empty not allowed it does nothing.
 */
abstract class ChooserConfirmListener implements View.OnClickListener {
    final PluginHost host;
    final FileChooser dialog;
    final DataCallback callback;

    ChooserConfirmListener(PluginHost host, FileChooser dialog, DataCallback callback) {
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
