/*
 * Deletes a list of files and directories, can spare excluded paths, and records which paths were
 * removed so MediaScanner can drop them. The constructor copies the list, strips trailing slashes
 * from the exclude paths and fills a ProgressState. task() may first run a ScanTask through
 * prepareFiles to learn totals. It then deletes each entry through BaseFile.delete with the
 * anonymous DeleteCallback, which both filters paths and feeds the progress counters. A helper
 * thread polls those counters every 500 ms until the volatile stopped flag, set by onStop or
 * onFinished, becomes true.
 */
package app.filetask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.ui.dialog.ProgressDialog;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.StorageException;

import media.MediaScanner;

import app.progress.ProgressState;

import app.files.PathUtils2;
import app.files.ResourceHelper;

import com.galnono.android.task.Task;
import com.galnono.android.task.TaskResult;

import menu.TaskContext;

import com.galnono.android.galnono.fvfile.R;

public class DeleteTask extends Task {
    /**
     * Own copy of the entries to delete, filled once in the constructor; task() treats the first
     * entry as representative of the whole list.
     */
    protected List<BaseFile> files;

    protected boolean resume;
    public List<String> deletedFiles;
    public List<String> deletedDirs;
    /**
     * Exclude paths with one trailing slash removed, or null when none were given; isIncluded
     * compares against these forms.
     */
    private List<String> excludePaths;
    private ProgressDialog progressDialog;
    private boolean hasStarted;
    Set<String> pathSet;
    private boolean isSpecialPath;
    /**
     * Volatile because the polling thread reads it while the task thread and the stop callbacks
     * write it.
     */
    private volatile boolean stopped;
    private ProgressState progress;
    private DeleteCallback fileFilter;
    public DeleteTask(List<BaseFile> files, List<String> excludePaths, boolean resume, TaskContext context) {
        super(context);
        this.files = new LinkedList<>();
        this.resume = false;
        this.deletedFiles = new ArrayList<>();
        this.deletedDirs = new ArrayList<>();
        this.excludePaths = null;
        this.progressDialog = null;
        this.hasStarted = false;
        this.pathSet = null;
        this.isSpecialPath = false;
        this.stopped = false;
        this.progress = new ProgressState();
        this.fileFilter = new DeleteCallback() {
            @Override
            public boolean isIncluded(String path) {
                // A path is excluded when it equals an exclude path ignoring case, lies inside
                // one, or is an ancestor of one, so a directory that still holds an excluded entry
                // is not reported as deleted. With exclude "/sdcard/a/b": "/sdcard/a/" trims to
                // "/sdcard/a", an ancestor, so false; "/sdcard/a/b/c.txt" lies inside, so false;
                // "/sdcard/ab" passes neither test and returns true.
                List<String> excludePaths = DeleteTask.this.excludePaths;
                if (excludePaths != null && excludePaths.size() > 0) {
                    if (path.endsWith("/")) {
                        path = path.substring(0, path.length() - 1);
                    }
                    for (int i = 0; i < excludePaths.size(); i++) {
                        String exPath = excludePaths.get(i);
                        if (path.equalsIgnoreCase(exPath)) {
                            return false;
                        }
                        // The charAt test needs a '/' right after the shared prefix, so
                        // "/sdcard/a" is not taken as an ancestor of "/sdcard/ab"; equal lengths
                        // never get here because equalsIgnoreCase has already returned.
                        if (exPath.startsWith(path) && exPath.charAt(path.length()) == '/') {
                            return false;
                        }
                        if (path.startsWith(exPath) && path.charAt(exPath.length()) == '/') {
                            return false;
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean hasExcludePaths() {
                return DeleteTask.this.excludePaths != null && DeleteTask.this.excludePaths.size() > 0;
            }

            @Override
            public void onFileDeleted(BaseFile file) {
                progress.currentName = file.getName();
                progress.doneCount++;
                progress.doneSize += file.length();
            }
        };
        // A null list is treated as empty so addAll and the size check below do not throw.
        if (files == null) {
            files = new ArrayList<>();
        }
        this.files.addAll(files);
        this.resume = resume;
        if (excludePaths != null && excludePaths.size() > 0) {
            this.excludePaths = new ArrayList<>();
            for (String path : excludePaths) {
                if (path.endsWith("/")) {
                    this.excludePaths.add(path.substring(0, path.length() - 1));
                } else {
                    this.excludePaths.add(path);
                }
            }
        }
        // Network sources are marked as having no known size up front, because prepareFiles skips
        // the scan for them.
        boolean networkPath = false;
        if (files.size() > 0) {
            networkPath = PathUtils2.isNetworkPath(files.get(0).getPath());
        }
        this.progress.mode = 2;
        this.progress.resumable = false;
        this.progress.sizeKnown = !networkPath;
    }

    /**
     * Returns true without scanning when the first entry is a network path, which leaves the
     * totals untouched. Otherwise it runs a ScanTask with start(false) and reads its outcome right
     * after; on failure the scan's code and value become this task's result. The total count adds
     * directories and files, and the scan counts each directory itself, so a folder holding two
     * files gives 1 + 2 = 3.
     */
    private boolean prepareFiles() {
        if (files.size() > 0 && PathUtils2.isNetworkPath(files.get(0).getAbsolutePath())) {
            return true;
        }
        ScanTask scanTask = new ScanTask(files);
        scanTask.start(false);
        if (!scanTask.isSucceed()) {
            TaskResult result = scanTask.getTaskResult();
            setTaskResult(result.code, result.value);
            return false;
        }
        resetCurrentTask();
        FileStats fileStats = scanTask.getResult();
        this.progress.totalCount = fileStats.dirCount + fileStats.fileCount;
        this.progress.totalSize = fileStats.totalSize;
        // sizeKnown is only ever set here, so a tree of zero bytes keeps whatever value it had.
        if (fileStats.totalSize > 0) {
            this.progress.sizeKnown = true;
        }
        return true;
    }

    @Override
    public void createProgressDialog() {
        if (this.progressDialog == null && isProgressDialogEnable()) {
            this.progressDialog = new ProgressDialog(this, getUiCreator());
            this.progressDialog.init(true);
        }
    }

    /**
     * The directory call is skipped when no directories were removed.
     */
    protected void notifyResults() {
        MediaScanner.removeFiles(this.deletedFiles);
        if (this.deletedDirs.size() > 0) {
            MediaScanner.removeDirs(this.deletedDirs);
        }
    }
    @Override
    public String getFailedTitle() {
        return ResourceHelper.getString(R.string.action_delete) + "-" + ResourceHelper.getString(R.string.task_fail);
    }

    @Override
    public String getRunningTitle() {
        return ResourceHelper.getString(R.string.action_delete) + ResourceHelper.getString(R.string.action_etc);
    }

    @Override
    public String getSuccessTitle() {
        return ResourceHelper.getString(R.string.action_delete) + "-" + ResourceHelper.getString(R.string.task_success);
    }

    @Override
    public int getTaskType() {
        return 2;
    }

    @Override
    public void hideProgressDialog() {
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    @Override
    public boolean isProgressDialogShown() {
        return this.progressDialog != null && this.progressDialog.isShown();
    }

    @Override
    protected void onFinished() {
        this.stopped = true;
    }

    @Override
    protected boolean onPause() {
        return false;
    }

    @Override
    protected void onPostExecute() {
        // Only deletions on a special filesystem push their results to MediaScanner.
        if (this.isSpecialPath) {
            notifyResults();
        }
    }

    @Override
    protected boolean onResume() {
        return false;
    }

    @Override
    protected void onStop() {
        this.stopped = true;
    }

    @Override
    public void showProgressDialog(boolean toFront) {
        if (isProgressDialogEnable()) {
            createProgressDialog();
            this.progressDialog.show(toFront);
        }
    }

    @Override
    public boolean task() {
        // Cleared so a rerun after a stop can proceed; a run that is not resumed also resets the
        // size and resumable flags.
        this.stopped = false;
        if (!this.resume) {
            this.progress.sizeKnown = false;
            this.progress.resumable = false;
        }
        boolean deleted;
        try {
            // The scan for totals runs only on resume while both totals are still -1; zeroing them
            // first stops a later call from scanning again.
            if (this.progress.totalCount == -1 && this.progress.totalSize == -1 && this.resume) {
                this.progress.totalCount = 0;
                this.progress.totalSize = 0;
                if (!prepareFiles()) {
                    return false;
                }
            }
            if (this.stopped) {
                return false;
            }
            deleted = false;
            onProgress(this.progress);
            // The thread reports only when doneCount changed since its last tick and the task
            // status is 1.
            if (hasProgressListener()) {
                // reports progress periodically while files are being deleted
                new Thread() {
                    int interval = 500;
                    long lastCount = 0;

                    @Override
                    public void run() {
                        while (!DeleteTask.this.stopped) {
                            try {
                                Thread.sleep(this.interval);
                            } catch (Exception e) {}
                            if (this.lastCount != progress.doneCount) {
                                this.lastCount = progress.doneCount;
                                if (DeleteTask.this.getTaskStatus() == 1) {
                                    DeleteTask.this.onProgress(progress);
                                }
                            }
                        }
                    }
                }.start();
            }
            // get(0) throws on an empty list, and the generic catch turns that into result 10000.
            this.isSpecialPath = PathUtils2.isSpecialFs(this.files.get(0).getAbsolutePath());
            for (BaseFile file : this.files) {
                // On a special filesystem an entry that is already gone counts as deleted instead
                // of failing the run.
                if (this.isSpecialPath && !file.exists()) {
                    deleted = true;
                } else {
                    deleted = file.delete(this.fileFilter);
                }
                // A failed delete ends the task with false at once and leaves later entries
                // untouched. A successful one is recorded only when there are no exclusions or
                // isIncluded accepts its path.
                if (deleted) {
                    if (this.fileFilter == null || !this.fileFilter.hasExcludePaths() || this.fileFilter.isIncluded(file.getAbsolutePath())) {
                        if (!file.isDir()) {
                            this.deletedFiles.add(file.getAbsolutePath());
                        } else {
                            this.deletedDirs.add(file.getAbsolutePath());
                        }
                    }
                    if (this.stopped) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (StorageException e) {
            // Only a StorageException caused by UnsupportedOperationException maps to result 5;
            // any other cause, or none, maps to 10000, the code used for other exceptions too.
            if (e.getCause() == null || !(e.getCause() instanceof UnsupportedOperationException)) {
                setTaskResult(10000, new TaskResult.ErrorInfo(e.getMessage(), e));
            } else {
                setTaskResult(5, new TaskResult.ErrorInfo(e.getMessage(), e));
            }
            return false;
        } catch (Exception e) {
            setTaskResult(10000, new TaskResult.ErrorInfo(e.getMessage(), e));
            return false;
        }
        if (!deleted) {
            return false;
        }
        return true;
    }
}
