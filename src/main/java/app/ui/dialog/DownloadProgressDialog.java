package app.ui.dialog;

import android.content.Context;
import android.text.format.Formatter;

import com.galnono.android.App;
import com.galnono.android.task.Task;

import app.filetask.DownloadTask2;
import app.progress.ProgressState;
import menu.TaskContext;

/**
 * The progress dialog of a download: bytes received of the total, speed and time left, and the
 * file being written. When the download ends the dialog closes and the task's result dialog
 * (open file, open folder, retry) follows.
 */
public class DownloadProgressDialog extends ProgressDialog {
    private final DownloadTask2 download;
    private final Context context;
    private final TaskContext taskContext;

    public DownloadProgressDialog(DownloadTask2 task, TaskContext taskContext) {
        super(task, taskContext);
        this.download = task;
        this.taskContext = taskContext;
        this.context = taskContext != null && taskContext.getContext() != null ? taskContext.getContext() : App.context;
        setAutoDismiss(true);
    }

    @Override
    protected void onProgress(Task running) {
        ProgressState ps = download.progress;
        if (ps == null) {
            return;
        }
        StringBuilder detail = new StringBuilder();
        if (ps.speed > 0) {
            detail.append(Formatter.formatFileSize(context, ps.speed)).append("/s");
        }
        if (ps.remainingTime > 0) {
            detail.append(detail.length() > 0 ? "   " : "").append(ps.remainingTime / 1000).append(" s");
        }
        updateProgress(ps.downloaded, ps.total, true, download.getSavedPath(), -1, -1, detail.length() > 0 ? detail.toString() : null);
    }

    @Override
    protected void onDismiss(boolean finished) {
        if (finished) {
            download.showResultDialog(context, taskContext);
        }
    }
}
