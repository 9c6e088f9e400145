package com.galnono.android.galnono;

import app.vfs.BaseFile;
import callback.DataCallback;
import java.util.ArrayList;
import java.util.List;
import menu.MenuView;
import workflows.WorkflowChooser;

/**
 * Hands the paths picked in a WorkflowChooser to the callback (TRUE, list of paths).
 */
class WorkflowSelectListener implements MenuView.OnSelectListener {
    final PluginHost host;
    final DataCallback callback;
    final WorkflowChooser chooser;

    WorkflowSelectListener(PluginHost host, DataCallback callback, WorkflowChooser chooser) {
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
