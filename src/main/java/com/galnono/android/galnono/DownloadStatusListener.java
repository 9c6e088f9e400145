package com.galnono.android.galnono;

import android.content.Intent;
import app.files.FileTypes;
import app.files.ResourceHelper;
import app.files.Toast;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.task.Task;
import com.galnono.android.task.TaskStatusListener;
import common.SystemUtils;
import galnono.backup.FileActions;

/**
 * When a network file has been copied to the temp folder: the copy is opened (or, with share, shared) with an app of the user's choice; a failed copy is told.
 */
class DownloadStatusListener implements TaskStatusListener {
    final PluginHost host;
    final String tmpFile;
    final String mimeType;
    final String srcFile;
    final boolean share;

    DownloadStatusListener(PluginHost host, String tmpFile, String mimeType, String srcFile, boolean share) {
        this.host = host;
        this.tmpFile = tmpFile;
        this.mimeType = mimeType;
        this.srcFile = srcFile;
        this.share = share;
    }

    @Override
    public void onStatusChanged(Task task, int oldStatus, int newStatus) {
        if (newStatus != 4) {
            return;
        }
        if (!task.isSucceed()) {
            Toast.show(ResourceHelper.getString(R.string.task_fail), 1);
            return;
        }
        String type = mimeType != null && mimeType.contains("/") ? mimeType : FileTypes.getMimeType(tmpFile);
        Intent intent = share ? FileActions.createShareIntent(java.util.Collections.singletonList(tmpFile), true)
                : SystemUtils.createViewIntent(tmpFile, type);
        host.startShare(intent, true, ResourceHelper.getString(share ? R.string.action_share_via : R.string.menu_open_with), null, false, null, null);
    }
}
