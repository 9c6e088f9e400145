/*
 * Extracts several archives in two phases. First every archive is opened as a ZipFile, retrying
 * password failures with remembered passwords and then a prompt. Then a DecompressTask is started
 * for each opened archive in order. The passwords list is shared with every child, so a password
 * found for one archive is tried first on the later ones. Progress is tracked either in bytes
 * across all archives or as a count of archives. onStop sets cancelled and forwards the stop to
 * the running child. Every exit path closes the ZipFile handles that remain open.
 */
package app.task.archive;

import android.text.TextUtils;

import com.galnono.android.task.TaskStatusListener;

import java.util.ArrayList;
import java.util.List;

import app.files.PathUtils2;
import app.files.ResourceHelper;
import app.files.Toast;
import app.ui.dialog.ProgressDialog;
import app.vfs.BaseFile;
import app.vfs.StorageException;
import app.vfs.ZipFile;

import prompts.PasswordPrompt;

import menu.TaskContext;

import com.galnono.android.galnono.fvfile.R;

public class MultiDecompressTask extends com.galnono.android.task.Task {
    /**
     * Each item is cast to BaseFile; index i here matches index i of the opened ZipFiles in
     * task().
     */
    List archiveFiles;
    String destDir;
    /**
     * Applied to each ZipFile just before its child task starts.
     */
    String encoding;
    int cancelled = 0;
    private com.galnono.android.task.ProgressInfo progressInfo = new com.galnono.android.task.ProgressInfo();
    private ProgressDialog progressDialog = null;
    /**
     * Holds every non-empty password that opened or extracted an archive, with no duplicates; the
     * same list object is handed to each child through getPasswords.
     */
    List passwords = new ArrayList();
    /**
     * The child that is currently running, kept so onStop can forward a stop request to it.
     */
    private DecompressTask currentTask;

    public MultiDecompressTask(List archiveFiles, String destDir, String encoding, TaskContext taskContext) {
        super(taskContext);
        this.archiveFiles = archiveFiles;
        this.destDir = destDir;
        this.encoding = encoding;
    }

    @Override
    protected void createProgressDialog() {
        if (progressDialog == null && isProgressDialogEnable()) {
            progressDialog = new ProgressDialog(this, getUiCreator());
        }
    }

    @Override
    public String getFailedTitle() {
        return ResourceHelper.getString(R.string.task_fail) + " (" + ResourceHelper.getString(R.string.decompress) + ")";
    }

    @Override
    public String getRunningTitle() {
        return ResourceHelper.getString(R.string.decompressing);
    }

    @Override
    public String getSuccessTitle() {
        return ResourceHelper.getString(R.string.task_success) + " (" + ResourceHelper.getString(R.string.decompress) + ")";
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelled = 1;
        if (currentTask != null) {
            currentTask.onStop();
        }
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
        List openedZips = new ArrayList();
        for (BaseFile zip : (List<BaseFile>) archiveFiles) {
            ZipFile zf = null;
            String password = null;
            boolean needPassword = true;
            boolean firstTry = true;
            int passwordIndex = -1;
            while (needPassword) {
                // Cancellation is checked before each open attempt, including password retries.
                if (cancelled == 1) {
                    closeAll(openedZips, 0);
                    return false;
                }

                try {
                    // The first attempt passes a null password; later attempts use a stored or
                    // typed one.
                    zf = ZipFile.open(ZipFile.buildZipUri(zip.getAbsolutePath()), password, null);
                    needPassword = false;
                    if (!TextUtils.isEmpty(password) && !passwords.contains(password)) {
                        passwords.add(password);
                    }
                } catch (StorageException e) {
                    // The failure code is read from the exception message; -2 and -3 start the
                    // password path, and anything else aborts the whole task.
                    int code = Integer.parseInt(e.getMessage());
                    if (code == -2 || code == -3) {
                        // Remembered passwords are tried from index 0 before the user is prompted.
                        if (passwordIndex < passwords.size() - 1) {
                            passwordIndex++;
                            password = (String) passwords.get(passwordIndex);
                        } else {
                            if (!firstTry) {
                                Toast.show(R.string.wrong_password, 1);
                            }
                            PasswordPrompt prompt = new PasswordPrompt();
                            prompt.setTitle(ResourceHelper.getString(R.string.password) + " " + zip.getName());
                            if (progressDialog != null) {
                                progressDialog.setChildDialog(prompt);
                            }
                            prompt.showAndWait();
                            if (progressDialog != null) {
                                progressDialog.setChildDialog(null);
                            }

                            // Cancelling the prompt ends the task with result code 1 after closing
                            // the archives already opened.
                            if (prompt.isCancelled()) {
                                setTaskResult(1, null);
                                closeAll(openedZips, 0);
                                return false;
                            }

                            password = prompt.getPassword();
                            firstTry = false;
                        }
                    } else {
                        closeAll(openedZips, 0);
                        return false;
                    }
                }
            }

            openedZips.add(zf);
        }

        // when an archive's unpacked size is unknown, progress counts archives instead of bytes
        boolean trackEntryCount = false;
        long total = 0;
        for (ZipFile zip : (List<ZipFile>) openedZips) {
            // One negative unpackSize switches to count mode. For example, sizes 100 and 50 give a
            // byte total of 150, while 100 and -1 give a total equal to the number of archives.
            if (zip.unpackSize < 0) {
                total = -1;
                break;
            } else {
                total += zip.unpackSize;
            }
        }

        if (total == -1) {
            trackEntryCount = true;
        }

        if (trackEntryCount) {
            progressInfo.total = archiveFiles.size();
            progressInfo.done = 0;
        } else {
            progressInfo.total = total;
            progressInfo.done = 0;
        }

        onProgress(progressInfo);
        for (int i = 0; i < openedZips.size(); i++) {
            String name = ((BaseFile) archiveFiles.get(i)).getName();
            ZipFile zf = (ZipFile) openedZips.get(i);
            // When this.destDir is "*\\", each archive gets a value built from its parent path
            // and its name without extension. Otherwise the given value is used for every archive.
            // This value becomes the child's outputDir, where files are written.
            String archiveDestDir = "*\\".equals(this.destDir) ? PathUtils2.appendSlash(PathUtils2.getParentPath(((BaseFile) archiveFiles.get(i)).getAbsolutePath())) + PathUtils2.removeExtension(name) : this.destDir;
            zf.setEncoding(encoding);
            // Copied into final locals so the anonymous child class and listener can capture them.
            final boolean finalTrackEntryCount = trackEntryCount;
            final int currentIndex = i;
            // Entries are null, so each child extracts its whole archive straight into
            // archiveDestDir, reading from the handle returned by zf.getFd().
            currentTask = new DecompressTask(zf.getFd(), archiveDestDir, null, getUiCreator()) {
                // The child reports cumulative progress for its own archive, so only the change
                // since the last report is added to the combined count. For example, reports of 40
                // and then 100 add 40 and then 60.
                private long lastDone = 0;
                @Override
                public ProgressDialog getProgressDialog() {
                    return progressDialog;
                }

                @Override
                protected List getPasswords() {
                    return passwords;
                }

                @Override
                public void onProgress(com.galnono.android.task.ProgressInfo pi) {
                    // In count mode, byte progress from the child is ignored; the status listener
                    // advances the count instead.
                    if (!finalTrackEntryCount) {
                        MultiDecompressTask.this.progressInfo.done += pi.done - lastDone;
                        lastDone = pi.done;
                        MultiDecompressTask.this.onProgress(MultiDecompressTask.this.progressInfo);
                    }
                }

                @Override
                protected String getPasswordPrompt() {
                    return ResourceHelper.getString(R.string.password) + " " + name;
                }
            };

            currentTask.addTaskStatusChangeListener(new TaskStatusListener() {
                @Override
                public void onStatusChanged(com.galnono.android.task.Task task, int oldStatus, int newStatus) {
                    // When the child reaches status 4, its archive is closed and, in count mode,
                    // progress becomes the number of archives handled so far. For example, this is
                    // 2 after the second archive.
                    if (newStatus == 4) {
                        zf.close();
                        if (finalTrackEntryCount) {
                            progressInfo.done = currentIndex + 1;
                            onProgress(progressInfo);
                        }
                    }
                }
            });

            currentTask.start(false, false);
            // A failed child's code and detail are copied to this task, and the remaining archives
            // are closed without being extracted.
            if (!currentTask.isSucceed()) {
                setTaskResult(currentTask.getTaskResult().code, currentTask.getTaskResult().detail);
                closeAll(openedZips, i + 1);
                return false;
            }
        }
        return true;
    }

    /**
     * Closes the archives from index from to the end of the list; from 0 closes them all.
     */
    private static void closeAll(List zips, int from) {
        for (int j = from; j < zips.size(); j++) {
            ((ZipFile) zips.get(j)).close();
        }
    }

}
