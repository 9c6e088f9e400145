/*
 * Creates one new empty file or directory under a parent path as a background task, and fails
 * without creating anything when the target already exists. The constructor fixes the target path
 * once. task() then checks the target and creates it, or records either a message for
 * getFailedTitle or an error result with a code. The progress dialog is built on first use and
 * reused after that.
 */
package app.filetask;

import com.galnono.android.task.Task;
import com.galnono.android.task.TaskResult;

import app.ui.dialog.ProgressDialog;

import app.files.ResourceHelper;
import com.galnono.android.galnono.fvfile.R;
import app.vfs.BaseFile;
import app.vfs.StorageException;

import menu.TaskContext;

public class CreateFileTask extends Task {

    private String parentDir;
    private String targetPath = null;
    private String newName = null;
    private boolean directory = false;
    private ProgressDialog progressDialog = null;
    private String failedMessage = null;

    public CreateFileTask(String parent, String newName, boolean directory, TaskContext taskContext) {
        super(taskContext);

        parentDir = parent;
        // A slash is added only when it is missing, so parents "/data" and "/data/" with name
        // "a.txt" both give "/data/a.txt", with neither a doubled nor an absent separator.
        if (!parentDir.endsWith("/")) {
            parentDir += "/";
        }
        targetPath = parentDir + newName;
        this.newName = newName;
        this.directory = directory;
    }

    @Override
    public String getRunningTitle() {
        return ResourceHelper.getString(R.string.msg_waiting);
    }

    @Override
    public void createProgressDialog() {
        // Keeps one dialog for the task, so repeated show calls reuse it rather than stacking new
        // dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, getUiCreator());
        }
    }

    @Override
    public boolean isProgressDialogShown() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void showProgressDialog(final boolean toFront) {
        createProgressDialog();
        progressDialog.show(toFront);
    }

    @Override
    public boolean task() {
        BaseFile file = BaseFile.createInstance(targetPath);
        try {
            // An existing target is reported through failedMessage, which getFailedTitle then
            // returns in place of the default title; this branch sets no error result.
            if (file.exists()) {
                failedMessage = ResourceHelper.getString(R.string.operation_fail_file_exist);
                return false;
            } else {
                if (directory) {
                    return file.mkdirs();
                } else {
                    return file.create();
                }
            }
        } catch (StorageException e) {
            if (e.getCause() != null
                    && e.getCause() instanceof UnsupportedOperationException) {
                // A StorageException caused by UnsupportedOperationException gets result code 5
                // and is not printed; any other cause gets code 10000 and a printed stack trace.
                setTaskResult(5,
                        new TaskResult.ErrorInfo(e.getMessage(), e));
            } else {
                e.printStackTrace();
                setTaskResult(10000,
                        new TaskResult.ErrorInfo(e.getMessage(), e));
            }
            return false;
        }
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onFinished() {
    }

    @Override
    public int getTaskType() {
        return 7;
    }

    @Override
    public String getFailedTitle() {
        if (failedMessage != null)
            return failedMessage;
        return super.getFailedTitle();
    }

    @Override
    protected boolean onPause() {
        return false;
    }

    @Override
    protected boolean onResume() {
        return false;
    }

}
