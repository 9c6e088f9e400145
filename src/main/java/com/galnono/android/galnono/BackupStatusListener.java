package com.galnono.android.galnono;

import callback.DataCallback;
import com.galnono.android.galnono.settings.FooSettingBackup;
import com.galnono.android.task.Task;
import com.galnono.android.task.TaskStatusListener;

/**
 * Hands the end of a settings backup to the callback: TRUE when it succeeded, and the backup file.
 */
class BackupStatusListener implements TaskStatusListener {
    final PluginHost host;
    final DataCallback callback;
    final FooSettingBackup.BackupTask backup;

    BackupStatusListener(PluginHost host, DataCallback callback, FooSettingBackup.BackupTask backup) {
        this.host = host;
        this.callback = callback;
        this.backup = backup;
    }

    @Override
    public void onStatusChanged(Task task, int oldStatus, int newStatus) {
        if (newStatus != 4) {
            return;
        }
        if (callback != null) {
            callback.onData(task.isSucceed(), backup.getTarget());
        }
    }
}
