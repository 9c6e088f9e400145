package com.galnono.android.galnono;

import app.filetask.MoveTask;
import callback.DataCallback;
import com.galnono.android.task.Task;

/**
 * Hands the end of a copy or move task to the callback: TRUE when it succeeded, and the task result.
 * A plug-in's page shown in the main window then lists its folder again.
 */
class CopyStatusListener extends TaskEndListener {

    CopyStatusListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }

    @Override
    public void onStatusChanged(Task task, int oldStatus, int newStatus) {
        super.onStatusChanged(task, oldStatus, newStatus);
        ContentContainerUI page = host.mainUi.containerManager.getCurrent();
        if (newStatus == 4 && page != null) {
            page.onActionSelected(task instanceof MoveTask ? 106 : 105, null);
        }
    }
}
