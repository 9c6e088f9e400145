package com.galnono.android.galnono;

import callback.DataCallback;
import com.galnono.android.task.Task;
import com.galnono.android.task.TaskStatusListener;

/**
 * Hands the end of a task to the callback: TRUE when it succeeded, and the task result.
 */
abstract class TaskEndListener implements TaskStatusListener {
    final PluginHost host;
    final DataCallback callback;

    TaskEndListener(PluginHost host, DataCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onStatusChanged(Task task, int oldStatus, int newStatus) {
        if (newStatus != 4) {
            return;
        }
        callback.onData(task.isSucceed(), task.getTaskResult());
    }
}
