package app.ui.dialog;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.dialog.BaseDialog;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.task.Task;
import com.galnono.android.task.TaskEvent;
import com.galnono.android.task.TaskProgressListener;
import com.galnono.android.task.TaskStatusListener;

import actions.ArchiveListCommand;
import app.progress.PluginItem;
import app.progress.ProgressState;
import com.galnono.android.task.ProgressInfo;
import menu.TaskContext;
import prompts.PasswordPrompt;

/**
 * Shows a running task: its title, a bar, the current file, sizes, counts and speed, with Stop
 * and (when the task allows it) Hide. It follows the task's progress and status; when the task
 * ends it closes (auto-dismiss, or success), or else shows the failure and a Close button.
 */
public class ProgressDialog {
    private final Context context;
    private final Task task;
    private final BaseDialog dialog;
    private final TextView nameText;
    private final TextView sizeText;
    private final TextView detailText;
    private final ProgressBar bar;
    private boolean autoDismiss;
    private boolean showCount;
    private boolean showSize = true;
    private boolean finished;
    private boolean hiding;
    private volatile TaskEvent lastEvent;
    private PasswordPrompt childDialog;
    private ArchiveListCommand conflictHandler;

    private final TaskProgressListener progressListener = new TaskProgressListener() {
        @Override
        public void onProgress(Task t, TaskEvent event) {
            lastEvent = event;
            ProgressDialog.this.onProgress(t);
        }
    };

    private final TaskStatusListener statusListener = new TaskStatusListener() {
        @Override
        public void onStatusChanged(Task t, int oldStatus, int newStatus) {
            if (newStatus == 4) {
                onTaskFinished();
            }
        }
    };

    public ProgressDialog(Task task, TaskContext taskContext) {
        this(taskContext != null && taskContext.getContext() != null ? taskContext.getContext() : App.context, task, taskContext);
    }

    public ProgressDialog(Context context, Task task, TaskContext taskContext) {
        this.context = context;
        this.task = task;
        dialog = new BaseDialog(context, taskContext) {
        };
        dialog.setTitle(task.getRunningTitle());
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(1000);
        bar.setIndeterminate(true);
        nameText = new TextView(context);
        sizeText = new TextView(context);
        detailText = new TextView(context);
        body.addView(nameText);
        body.addView(bar);
        body.addView(sizeText);
        body.addView(detailText);
        dialog.setBodyView(body);
        dialog.setNegativeButton(R.string.coretask_stop, v -> {
            if (finished) {
                dismiss();
            } else {
                task.stop();
            }
        });
        if (task.supportHide()) {
            dialog.setMiddleButton(R.string.coretask_hide, v -> hide());
        }
        dialog.setDismissListener(() -> {
            if (hiding) {
                hiding = false;
                return;
            }
            release();
        });
        task.addProgressListener(progressListener);
        task.addTaskStatusChangeListener(statusListener);
    }

    /** showSize: whether sizes are shown beside the counts. */
    public void init(boolean showSize) {
        this.showSize = showSize;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /** The password prompt the task shows over this dialog, or null once it is gone. */
    public void setChildDialog(PasswordPrompt prompt) {
        this.childDialog = prompt;
    }

    /** The "target exists" prompt the task asks through while this dialog shows. */
    public void setReplaceDecider(ArchiveListCommand decider) {
        this.conflictHandler = decider;
    }

    public void setConflictHandler(ArchiveListCommand handler) {
        setReplaceDecider(handler);
    }

    /** Shows the dialog; toFront shows it again on top when it is already up. */
    public void show(boolean toFront) {
        if (finished) {
            return;
        }
        if (!dialog.isShowing() || toFront) {
            dialog.show();
        }
    }

    public void showDialog(boolean toFront) {
        show(toFront);
    }

    /** Takes the dialog off screen; the task goes on. */
    public void hide() {
        if (dialog.isShowing()) {
            hiding = true;
            dialog.dismiss();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            release();
        }
    }

    private void release() {
        task.removeProgressListener(progressListener);
        task.removeTaskStatusChangeListener(statusListener);
        onDismiss(finished);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public boolean isShown() {
        return dialog.isShowing();
    }

    /** Called once the dialog is gone; finished tells whether the task had ended. */
    protected void onDismiss(boolean finished) {
    }

    /** Shows the task's latest progress. */
    protected void onProgress(Task running) {
        TaskEvent event = lastEvent;
        if (event instanceof ProgressState) {
            ProgressState ps = (ProgressState) event;
            String speed = ps.speed > 0 ? Formatter.formatFileSize(context, ps.speed) + "/s" : null;
            updateProgress(ps.doneSize, ps.totalSize, showSize, ps.getCurrentName(), ps.doneCount, ps.totalCount, speed);
        } else if (event instanceof PluginItem) {
            PluginItem item = (PluginItem) event;
            updateProgress(item.totalSize, -1, true, item.currentPath, item.fileCount + item.dirCount, -1, running.statusDetail);
        } else if (event instanceof ProgressInfo) {
            ProgressInfo info = (ProgressInfo) event;
            if (info.totalSize > 0 || info.doneSize > 0) {
                updateProgress(info.doneSize, info.totalSize, true, running.statusText, info.done, info.total, running.statusDetail);
            } else {
                updateProgress(info.done, info.total, false, running.statusText, -1, -1, running.statusDetail);
            }
        }
    }

    /**
     * done of total (bytes when sizeMode, else units; a total of 0 or less is unknown), the
     * current item's text, the item counts (-1 when unknown) and a detail line.
     */
    protected void updateProgress(long done, long total, boolean sizeMode, String text, long doneCount, long totalCount, String detail) {
        if (total > 0) {
            bar.setIndeterminate(false);
            bar.setProgress((int) Math.min(1000, done * 1000 / total));
        } else {
            bar.setIndeterminate(true);
        }
        nameText.setText(text != null ? text : "");
        StringBuilder sb = new StringBuilder();
        if (sizeMode) {
            sb.append(Formatter.formatFileSize(context, done));
            if (total > 0) {
                sb.append(" / ").append(Formatter.formatFileSize(context, total));
            }
        } else if (total > 0) {
            sb.append(done).append(" / ").append(total);
        }
        if ((showCount || !sizeMode) && doneCount >= 0) {
            if (sb.length() > 0) {
                sb.append("   ");
            }
            sb.append(doneCount);
            if (totalCount > 0) {
                sb.append(" / ").append(totalCount);
            }
        }
        sizeText.setText(sb.toString());
        detailText.setText(detail != null ? detail : "");
        detailText.setVisibility(detail != null ? View.VISIBLE : View.GONE);
    }

    private void onTaskFinished() {
        finished = true;
        if (autoDismiss || task.isSucceed()) {
            dismiss();
            return;
        }
        dialog.setTitle(task.getFailedTitle());
        String message = Task.getErrorMessage(task.getTaskResult());
        detailText.setText(message != null ? message : "");
        detailText.setVisibility(View.VISIBLE);
        bar.setIndeterminate(false);
        dialog.setNegativeButton(R.string.button_confirm, v -> dismiss());
    }
}
