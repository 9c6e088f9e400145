/*
 * task() first fills entries from the archive when none were given, then checks each target
 * against existing files through a conflict prompt and removes skipped entries. After that it
 * extracts either into outputDir or into a timestamped temporary folder under it, then moves the
 * results into place and runs a media scan on outputDir. Password failures loop back into
 * extraction, so listing and conflict checks run only once. The cancelled flag is shared between
 * onStop and the extract progress callback. Subclasses can supply stored passwords, the prompt
 * title and the parent progress dialog through getPasswords, getPasswordPrompt and
 * getProgressDialog, as MultiDecompressTask does.
 */
package app.task.archive;

import android.text.TextUtils;

import com.galnono.android.utils.NativeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.files.PathUtils2;
import app.files.ResourceHelper;
import app.files.Toast;
import app.ui.dialog.ProgressDialog;
import app.vfs.BaseFile;
import app.vfs2.LocalFile;

import media.MediaScanner;

import actions.ArchiveListCommand;
import prompts.PasswordPrompt;

import menu.TaskContext;

import com.galnono.android.galnono.fvfile.R;

/**
 * Extracts archive entries from an open native handle into outputDir. Password failures are
 * retried: first with stored passwords, then with user input.
 */
public class DecompressTask extends com.galnono.android.task.Task {
    String outputDir;
    /**
     * Native archive handle used by listEntries, extract and setPassword; the task never opens or
     * closes it itself.
     */
    int archiveHandle = -1;
    /**
     * The constructor keeps the caller's list reference, and task() adds listed names to it and
     * removes skipped ones in place. Null or empty selects whole-archive mode.
     */
    List entries = null;
    /**
     * Becomes 1 in onStop and is returned from every extract progress update.
     */
    int cancelled = 0;
    private com.galnono.android.task.ProgressInfo progressInfo = new com.galnono.android.task.ProgressInfo();
    private ProgressDialog progressDialog = null;

    public DecompressTask(int fd, String outputDir, List subpaths, TaskContext taskContext) {
        super(taskContext);
        archiveHandle = fd;
        entries = subpaths;
        this.outputDir = outputDir;
    }

    @Override
    protected void createProgressDialog() {
        if (progressDialog == null && isProgressDialogEnable()) {
            progressDialog = new ProgressDialog(this, getUiCreator());
        }
    }

    protected ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public String getOutputDir() {
        return outputDir;
    }

    /**
     * Null means there are no stored passwords to try. A non-null list is tried in order before
     * the user is asked, and a new password that works is appended to it.
     */
    protected List getPasswords() {
        return null;
    }

    /**
     * Title for the password prompt; subclasses add the archive name to it.
     */
    protected String getPasswordPrompt() {
        return ResourceHelper.getString(R.string.password);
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
        String destPath = null;
        int allFiles = 0;
        List passwordList = getPasswords();

        // Loop flag: it turns false only after a successful extract or a non-password failure,
        // while a cancelled prompt returns directly.
        boolean needPassword = true;
        String lastPassword = null;
        // Starts at -1 so the first increment selects index 0 of the stored list.
        int passwordIndex = -1;
        // Set after the first listing and conflict pass, so password retries reuse the already
        // pruned entries instead of prompting again.
        boolean checkFileFilter = false;
        // Stays true until the user has typed a password, so the wrong-password toast is not shown
        // for stored-password failures.
        boolean firstTry = true;
        // No entries were given, so the whole archive is extracted directly into outputDir with
        // no temporary folder.
        if (entries == null || entries.size() == 0) {
            allFiles = 1;
        }
        int retCode = 0;
        int skipCount = 0;
        while (needPassword) {
            if (!checkFileFilter) {
                if (entries == null || entries.size() == 0) {
                    // Whole-archive mode still lists every entry name, de-duplicated, so the
                    // conflict check below has names to test. allFiles stays 1, so extraction
                    // keeps targeting outputDir directly with the filled list.
                    NativeUtils.listEntries(archiveHandle, null, new NativeUtils.EntryVisitor() {
                        @Override
                        public void onEntry(String entryName, boolean isDir, long time, long size) {
                            if (entries == null) {
                                entries = new ArrayList();
                            }
                            if (!entries.contains(entryName)) {
                                entries.add(entryName);
                            }
                        }
                    });
                }
            }

            if (entries != null && entries.size() > 0 && !checkFileFilter) {
                try {
                    List skipEntries = new ArrayList();
                    for (int i = 0; i < entries.size(); i++) {
                        // Targets are checked where they will end up. With entry "a/b.txt" and
                        // outputDir "/sdcard/out", whole-archive mode checks /sdcard/out/a/b.txt,
                        // while a selection checks /sdcard/out/b.txt because selected entries are
                        // flattened when moved.
                        String filePath = outputDir + "/" + (allFiles == 1 ? (String) entries.get(i) : PathUtils2.getFileName((String) entries.get(i)));
                        BaseFile file = BaseFile.createInstance(filePath);
                        if (file.exists()) {
                            // retCode 0 means no apply-to-all choice has been made yet, so each
                            // existing file gets its own prompt.
                            if (retCode == 0) {
                                // ask how to handle a file that already exists
                                ArchiveListCommand conflictPrompt = new ArchiveListCommand();
                                conflictPrompt.setParams(new Object[]{filePath, Boolean.FALSE, null, file, Boolean.FALSE});
                                conflictPrompt.showAndWait();
                                if (conflictPrompt.choice == 2) {
                                    skipEntries.add(entries.get(i));
                                }
                                // An apply-to-all choice is stored in retCode. A stored 2 skips
                                // later existing files without asking, a stored 1 stops this loop
                                // at once, and any other nonzero value lets later existing files
                                // through unprompted.
                                if (conflictPrompt.applyToAll && (retCode = conflictPrompt.choice) == 1) {
                                    break;
                                }
                            } else if (retCode == 2) {
                                skipEntries.add(entries.get(i));
                            }
                        }
                    }
                    // Removal happens after the scan so the index loop above is not shifted while
                    // it runs.
                    for (int i = 0; i < skipEntries.size(); i++) {
                        entries.remove(skipEntries.get(i));
                    }
                    // 1 only when every entry was skipped. Extraction is then bypassed with result
                    // 0, and no temporary folder or move step is used.
                    skipCount = entries.size() == 0 ? 1 : 0;

                    checkFileFilter = true;

                } catch (Exception e) {

                }
            }


            // selected entries are extracted into a temporary folder first and moved into place afterwards
            if (allFiles == 1 || skipCount == 1) {
                destPath = outputDir;
            } else {
                // For example, outputDir "/sdcard/out" gives "/sdcard/out/<millis>".
                destPath = outputDir + "/" + System.currentTimeMillis();
                File tempDir = new File(destPath);
                tempDir.mkdirs();
            }

            int result = 0;
            if (skipCount == 1) {
                result = 0;
            } else {
                // The callback returns cancelled on each update, so a stop request reaches the
                // native extract loop.
                result = NativeUtils.extract(archiveHandle, destPath, entries, new NativeUtils.ExtractProgress() {
                    @Override
                    public int update(long completed, long total) {
                        progressInfo.total = total;
                        progressInfo.done = completed;
                        onProgress(progressInfo);
                        return cancelled;
                    }
                });
            }

            // -2 and -3 are treated as password failures and lead to another try. A selection's
            // temporary folder is deleted first, because the next pass creates a new timestamped
            // one.
            if (result == -2 || result == -3) {
                if (allFiles == 0) {
                    try {
                        LocalFile.fromPath(destPath).delete();
                    } catch (Exception ignored) {
                    } // clean files
                }

                // Stored passwords are tried one by one before any prompt; continue skips the
                // prompt for this pass.
                if (passwordList != null && passwordIndex < passwordList.size() - 1) {
                    passwordIndex++;
                    lastPassword = (String) passwordList.get(passwordIndex);
                    NativeUtils.setPassword(archiveHandle, lastPassword);
                    continue;
                }

                if (!firstTry) {
                    Toast.show(R.string.wrong_password, 1);
                }

                PasswordPrompt prompt = new PasswordPrompt();
                prompt.setTitle(getPasswordPrompt());
                // Called through the getter so a subclass can attach the prompt to a parent task's
                // dialog.
                ProgressDialog dialog = getProgressDialog();
                if (dialog != null) {
                    dialog.setChildDialog(prompt);
                }
                prompt.showAndWait();
                if (dialog != null) {
                    dialog.setChildDialog(null);
                }

                // Cancelling the prompt ends the task with result code 1 and no detail.
                if (prompt.isCancelled()) {
                    setTaskResult(1, null);
                    return false;
                }

                lastPassword = prompt.getPassword();
                firstTry = false;
                NativeUtils.setPassword(archiveHandle, lastPassword);
            } else if (result < 0) {
                needPassword = false;
                try {
                    if (allFiles == 0) {
                        LocalFile.fromPath(destPath).delete();
                    } // clean files
                } catch (Exception e) {
                }

                return false;
            } else {
                needPassword = false;
                // The password that worked, whether stored or typed, is remembered only when it is
                // non-empty and not already listed, so a shared list grows without duplicates.
                if (passwordList != null && !TextUtils.isEmpty(lastPassword) && !passwordList.contains(lastPassword)) {
                    passwordList.add(lastPassword);
                }
            }
        }


        // Moves each entry out of the temporary folder, flattened to its file name. For example,
        // entry "a/b.txt" moves from destPath/a/b.txt to outputDir/b.txt.
        boolean moveFailed = false;
        // Runs only when a temporary folder was used, that is, for a selection where not
        // everything was skipped.
        if (allFiles != 1 && skipCount != 1) {
            for (int i = 0; i < entries.size(); i++) {
                String fileName = (String) entries.get(i);
                String sourceFile = destPath + "/" + fileName;
                String targetFile = outputDir + "/" + PathUtils2.getFileName(fileName);

                File sfile = new File(sourceFile);
                File tfile = new File(targetFile);
                // Entries whose canonical source path leaves destPath, or whose target leaves
                // outputDir, are skipped and left in the temporary folder.
                if (!isWithin(new File(destPath), sfile) || !isWithin(new File(outputDir), tfile)) {
                    continue;
                }
                // A failed rename flags the task as failed but does not stop the remaining moves.
                if (!sfile.renameTo(tfile)) {
                    moveFailed = true;
                }
            }

            try {
                // The temporary folder is deleted along with anything that was not moved, unless a
                // move failed, in which case it is kept.
                if (!moveFailed) {
                    LocalFile.fromPath(destPath).delete();
                }
            } catch (Exception e) {
            } // clean files
        }

        // The scan runs whenever the loop has ended without returning early, including when a move
        // failed.
        MediaScanner.scan(BaseFile.createInstance(outputDir));
        return !moveFailed;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments. A separator is appended to
     * the base so that base "/a/out" accepts "/a/out/x" but rejects "/a/outside/x". An IOException
     * counts as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
