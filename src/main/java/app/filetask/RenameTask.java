/*
 * Renames files in list order, each to the name at the same index in a second list, reports count
 * progress after each file and stops at the first failure. A changed name is made unique in its
 * folder with a counter, except when only letter case differs. Cancellation is checked before each
 * file, and errors become task results with a code.
 */
package app.filetask;

import com.galnono.android.task.Task;
import com.galnono.android.task.TaskResult;

import java.util.Arrays;
import java.util.List;

import app.files.PathUtils2;
import app.files.ResourceHelper;
import app.progress.ProgressState;
import com.galnono.android.galnono.fvfile.R;
import app.vfs.BaseFile;
import app.vfs.StorageException;

import app.ui.dialog.ProgressDialog;

import galnono.backup.FileActions;

import menu.TaskContext;

public class RenameTask extends Task {

    List sourceFiles;
    List newNames;
    private boolean cancelled = false;
    private ProgressState progress = new ProgressState();

    private ProgressDialog progressDialog = null;

    public RenameTask(List sources, List newNames, TaskContext taskContext) {
        super(taskContext);
        this.sourceFiles = sources;
        this.newNames = newNames;
    }

    /**
     * Renames one file; newName may also be given as a full path, whose last segment is used.
     */
    public RenameTask(BaseFile source, String newName, TaskContext taskContext) {
        // Example: a newName of "/a/b/new.txt" gives the name "new.txt".
        this(Arrays.asList(source), Arrays.asList(PathUtils2.getName(newName)), taskContext);
    }

    @Override
    public String getRunningTitle() {
        return ResourceHelper.getString(R.string.progress_renaming);
    }

    @Override
    public void createProgressDialog() {
        if (progressDialog == null && isProgressDialogEnable()) {
            progressDialog = new ProgressDialog(this, getUiCreator());
            // Shows counts because task() reports progress in count mode.
            progressDialog.setShowCount(true);
        }
    }

    /**
     * Returns the path as given when it is free. Otherwise it puts " (2)", " (3)" and so on
     * between the two parts from splitName, so parts "a" and ".txt" give "a (2).txt" if that path
     * is free. A storage error returns the last path tried.
     */
    private String uniqueName(String parent, String name) {
        String targetPath = parent + "/" + name;
        try {
            BaseFile targetFile = BaseFile.createInstance(targetPath);

            // A free name needs no split: a net disk knows nothing of a name it does not hold.
            if (!targetFile.exists()) return targetPath;
            String[] parts = FileActions.splitName(targetFile);

            int i = 2;
            while (targetFile.exists()) {
                targetPath = parent + "/" + parts[0] + " (" + i + ")" + parts[1];
                targetFile = BaseFile.createInstance(targetPath);
                i++;
            }
        } catch (StorageException e) {
        }
        return targetPath;
    }

    @Override
    protected boolean task() {
        boolean ret = false;
        try {
            if (sourceFiles == null) return false;
            progress.totalCount = sourceFiles.size();

            progress.type = 2;
            progress.countMode = true;
            // newNames must hold at least as many entries as sourceFiles, since both lists are
            // read by the same index.
            for (int i = 0; i < sourceFiles.size(); i++) {
                BaseFile f = (BaseFile) sourceFiles.get(i);
                String src_path = f.getAbsolutePath();

                if (cancelled) return false;
                String destName;

                // An unchanged name counts as success without any storage call.
                if (!((String) newNames.get(i)).equals(f.getName())) {
                    // A case-only change skips uniqueName, which could find the file itself under
                    // the new spelling where names are compared without case, and then add a
                    // counter.
                    if (((String) newNames.get(i)).equalsIgnoreCase(f.getName()))
                        destName = PathUtils2.getParent(src_path) + "/" + (String) newNames.get(i);
                    else
                        destName = uniqueName(PathUtils2.getParent(src_path), (String) newNames.get(i));
                    ret = ((BaseFile) sourceFiles.get(i)).rename(destName);
                } else {
                    ret = true;
                }

                progress.path = src_path;
                progress.doneCount = i + 1;
                onProgress(progress);
                // Files renamed before a failure stay renamed.
                if (!ret) return false;

            }
            setTaskResult(0, null);
            return ret;

        } catch (Exception e) {
            // Code 5 is set when the cause is UnsupportedOperationException; otherwise code 10000
            // is set and the stack trace is printed.
            if (e.getCause() != null
                    && e.getCause() instanceof UnsupportedOperationException) {
                setTaskResult(5, new TaskResult.ErrorInfo(e.getMessage(), e));
            } else {
                e.printStackTrace();
                setTaskResult(10000, new TaskResult.ErrorInfo(e.getMessage(), e));
            }
            return false;
        }
    }

    @Override
    protected void onStop() {
        cancelled = true;

    }

    @Override
    protected void onFinished() {
        cancelled = true;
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
    public boolean isProgressDialogEnable() {
        return true;
    }

    @Override
    public void showProgressDialog(final boolean toFront) {
        if (isProgressDialogEnable()) {
            createProgressDialog();
            progressDialog.show(toFront);
        }
    }

}
