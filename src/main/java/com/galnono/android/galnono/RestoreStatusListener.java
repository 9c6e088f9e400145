package com.galnono.android.galnono;

import app.files.ResourceHelper;
import app.files.Toast;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.task.Task;
import com.galnono.android.task.TaskStatusListener;

/**
 * After a settings restore: tells the user how it went and shows the main window with the restored settings.
 */
class RestoreStatusListener implements TaskStatusListener {
    final PluginHost host;

    RestoreStatusListener(PluginHost host) {
        this.host = host;
    }

    @Override
    public void onStatusChanged(Task task, int oldStatus, int newStatus) {
        if (newStatus != 4) {
            return;
        }
        Toast.show(task.isSucceed() ? ResourceHelper.getString(R.string.file_create_success, "") : ResourceHelper.getString(R.string.task_fail), 1);
        if (task.isSucceed() && FVMainUIService.getInstance() != null) {
            FVMainUIService.getInstance().refreshAll();
        }
    }
}
