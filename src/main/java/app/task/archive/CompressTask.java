/*
 * Runs one native compression as a task: task() passes sourcePath, the entry list and targetPath
 * to NativeUtils.compress and turns its result into success or failure. The progress callback
 * copies each completed/total pair into one reused ProgressInfo and hands back the cancelled flag,
 * which onStop sets, on every update. The progress dialog is created lazily and only when the task
 * allows dialogs. On failure, getFailedTitle prefers a title that task() may have set over the
 * generic compress-failed text.
 */
package app.task.archive;

import com.galnono.android.utils.NativeUtils;

import java.util.List;

import app.files.AndroidVersion;
import app.files.ResourceHelper;
import app.ui.dialog.ProgressDialog;

import menu.TaskContext;

import com.galnono.android.galnono.fvfile.R;

public class CompressTask extends com.galnono.android.task.Task {
    String sourcePath;
    String targetPath;
    List entries = null;
    /**
     * Stays 0 until onStop sets it to 1; the native progress callback returns this value on every
     * update.
     */
    int cancelled = 0;
    /**
     * One instance is reused for every progress update, not allocated per callback.
     */
    private com.galnono.android.task.ProgressInfo progressInfo = new com.galnono.android.task.ProgressInfo();
    private ProgressDialog progressDialog = null;

    public CompressTask(String source, List subpaths, String zipFile, TaskContext taskContext) {
        super(taskContext);
        entries = subpaths;
        sourcePath = source;
        targetPath = zipFile;
    }

    @Override
    protected void createProgressDialog() {
        if (progressDialog == null && isProgressDialogEnable()) {
            progressDialog = new ProgressDialog(this, getUiCreator());
        }
    }

    public String getSourcePath() {
        return sourcePath;
    }

    @Override
    public String getFailedTitle() {
        // task() fills taskFailedTitle only for the permission case below, so any other failure
        // falls through to the generic title.
        if (taskFailedTitle != null) {
            return taskFailedTitle;
        }
        return ResourceHelper.getString(R.string.task_fail) + " (" + ResourceHelper.getString(R.string.compress) + ")";
    }

    @Override
    public String getRunningTitle() {
        return ResourceHelper.getString(R.string.compressing);
    }

    @Override
    public String getSuccessTitle() {
        return ResourceHelper.getString(R.string.task_success) + " (" + ResourceHelper.getString(R.string.compress) + ")";
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelled = 1;
    }

    @Override
    public void showProgressDialog(boolean toFront) {
        if (isProgressDialogEnable()) {
            createProgressDialog();
            progressDialog.showDialog(toFront);
        }
    }

    @Override
    protected boolean task() {
        int result = NativeUtils.compress(sourcePath, targetPath, entries, new NativeUtils.CompressProgress() {
            @Override
            public int update(long completed, long total) {
                progressInfo.total = total;
                progressInfo.done = completed;
                onProgress(progressInfo);
                return cancelled;
            }
        });
        // Any negative native result counts as failure; zero or positive is success.
        if (result < 0) {
            // The permission-denied title is chosen only when all three hold: a non-null source,
            // SDK level 30 or higher, and a source path containing "/Android/data/". Otherwise the
            // default failed title remains.
            if (sourcePath != null && AndroidVersion.getSdkInt() >= 30 && sourcePath.contains("/Android/data/")) {
                taskFailedTitle = ResourceHelper.getString(R.string.permission_denied);
            }
            return false;
        }
        return true;
    }

}
