package com.galnono.android.galnono;

import android.view.View;
import app.vfs.BaseFile;
import callback.DataCallback;
import java.util.ArrayList;
import java.util.List;
import workflows.WorkflowSelectDialog;

/**
 * The positive button of a WorkflowSelectDialog: closes it and hands the picked paths to the callback (TRUE, list of paths); with nothing picked and empty not allowed it does nothing.
 */
class HintConfirmListener implements View.OnClickListener {
    final PluginHost host;
    final WorkflowSelectDialog dialog;
    final DataCallback callback;

    HintConfirmListener(PluginHost host, WorkflowSelectDialog dialog, DataCallback callback) {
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
