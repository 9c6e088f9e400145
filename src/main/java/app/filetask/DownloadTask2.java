/*
 * Downloads one http, https or base64 data URL to a file through a single HttpDownloader and can
 * show a result dialog afterward. task() configures the downloader and registers a callback that
 * copies byte counts into a ProgressState and turns the outcome into a task result. It then blocks
 * the calling thread on waitLock until onComplete, onError or onStop opens it. A 401 error sets
 * result 13, which drives a loop that fetches a ResumeInfo range and restarts the downloader while
 * the result stays 13. showResultDialog offers opening the file or its folder on success and, on
 * failure, starts a new DownloadTask2 for the same URL.
 */
package app.filetask;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.view.View;

import com.galnono.android.App;
import com.galnono.android.dialog.ResultDialog;

import app.ui.dialog.DownloadProgressDialog;

import app.files.FileOptions;
import app.files.HttpDownloader;
import app.files.DrawableUtils;
import app.files.Logger;
import app.files.PathUtils2;
import app.files.ResourceHelper;
import app.files.Toast;

import galnono.backup.FileActions;

import app.progress.ProgressState;

import app.download.ResumeInfo;

import menu.TaskContext;

import com.galnono.android.galnono.fvfile.R;

import com.galnono.android.task.Task;
import com.galnono.android.task.TaskStatusListener;

public class DownloadTask2 extends DownloadTask {
    /**
     * Created anew at the start of each task() run, so it is null before then and getProgressSize
     * returns 0.
     */
    public ProgressState progress;
    String url = null;
    String refUrl = null;
    String destPath = null;
    /**
     * Request body from the second constructor; when set it is handed to the downloader before
     * start.
     */
    byte[] bodyBytes = null;
    boolean allowResume = false;
    HttpDownloader downloader;
    private DownloadProgressDialog progressDialog = null;
    /**
     * Whether the server allows resuming. It is captured in onConnected and passed both to the
     * downloader and to retry tasks.
     */
    private boolean supportsResume = false;
    private String userAgent = null;

    /**
     * Handshake between task() and the downloader callbacks. block() waits until a callback or
     * onStop opens it, and the close() after each wait re-arms it so the next wait blocks again.
     */
    ConditionVariable waitLock = new ConditionVariable();
    boolean showResult = true;
    boolean showProgress = true;
    /**
     * Variant without a request body; a null destPath means setDestPath is never called on the
     * downloader.
     */
    public DownloadTask2(String url, String destPath, boolean allowResume, TaskContext context, boolean showNotification, String createBy, String userAgent, String refUrl) {
        super(context, showNotification);
        this.url = url;
        this.refUrl = refUrl;
        this.destPath = destPath;
        this.allowResume = allowResume;
        this.source = createBy;
        this.userAgent = userAgent;
    }

    /**
     * Variant carrying a request body; allowResume keeps its default false here.
     */
    public DownloadTask2(String url, String destPath, byte[] bodyBytes, TaskContext context, boolean showNotification, String createBy, String userAgent, String refUrl) {
        super(context, showNotification);
        this.url = url;
        this.refUrl = refUrl;
        this.destPath = destPath;
        this.bodyBytes = bodyBytes;
        this.source = createBy;
        this.userAgent = userAgent;
    }

    @Override
    public void createProgressDialog() {
        if (this.progressDialog == null && this.showProgress) {
            Logger.debug("EEE", "create download progress dialog");
            this.progressDialog = new DownloadProgressDialog(this, getUiCreator());
            this.progressDialog.init(true);
        }
    }

    @Override
    public long getProgressSize() {
        return this.progress != null ? progress.doneSize : 0;
    }

    @Override
    public String getRefUrl() {
        return this.refUrl;
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.foo_download;
    }

    @Override
    public String getFailedTitle() {
        return ResourceHelper.getString(R.string.action_download) + "-" + ResourceHelper.getString(R.string.task_fail);
    }

    @Override
    public String getRunningTitle() {
        return ResourceHelper.getString(R.string.action_download) + ResourceHelper.getString(R.string.action_etc);
    }

    @Override
    public String getSuccessTitle() {
        return ResourceHelper.getString(R.string.action_download) + "-" + ResourceHelper.getString(R.string.task_success);
    }

    @Override
    public int getTaskType() {
        return 3;
    }

    @Override
    public String getSourceUrl() {
        return this.url;
    }

    @Override
    public void hideProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.hide();
        }
    }

    @Override
    public String getDestFile() {
        return getSavedPath();
    }

    @Override
    public boolean isProgressDialogShown() {
        return this.progressDialog != null && this.progressDialog.isShown();
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    int getThreadCount() {
        return 1;
    }

    @Override
    protected boolean onPause() {
        return false;
    }

    @Override
    protected boolean onResume() {
        return false;
    }

    /**
     * Stops the downloader and opens waitLock so task() wakes even when no callback fires; the
     * downloader must already exist, that is, task() must have started.
     */
    @Override
    protected void onStop() {
        this.downloader.setRunning(false);
        this.waitLock.open();
    }

    /**
     * Stops first; with stopTask it also cancels and closes the downloader when one exists, before
     * the base class removes the item.
     */
    @Override
    public void removeItem(boolean stopTask) {
        stop();
        if (stopTask && this.downloader != null) {
            this.downloader.cancel();
            this.downloader.close();
        }
        super.removeItem(stopTask);
    }
    @Override
    public void showProgressDialog(boolean toFront) {
        if (this.showProgress) {
            createProgressDialog();
            this.progressDialog.show(toFront);
        }
    }

    @Override
    public boolean task() {
        boolean writable;
        // && binds tighter than ||, so a data URL must also contain "base64", while any http or
        // https URL passes. Every other source fails with result 5 without touching the disk.
        if (this.url.startsWith("data:") && this.url.contains("base64") || this.url.startsWith("http://") || this.url.startsWith("https://")) {
            // Writability is checked on the destination's parent folder, or with null when no
            // destination was given; a failed check ends the task with result 10.
            if (this.destPath != null) {
                writable = checkWritable(PathUtils2.getParentPath(this.destPath));
            } else {
                writable = checkWritable(null);
            }
            if (!writable) {
                setTaskResult(10, null);
                return false;
            }
            this.progress = new ProgressState();
            this.downloader = new HttpDownloader(this.url, this.allowResume);
            if (this.destPath != null) {
                this.downloader.setDestPath(this.destPath);
            }
            this.downloader.setRefUrl(this.refUrl);
            this.downloader.setSupportsResume(this.supportsResume);
            // A blank user agent falls back to getUserAgent().
            this.downloader.setUserAgent(DrawableUtils.isBlank(this.userAgent) ? getUserAgent() : this.userAgent);
            startItem();
            if (this.bodyBytes != null) {
                this.downloader.setBodyBytes(bodyBytes);
            }
            this.downloader.setCallback(new HttpDownloader.Callback() {
                @Override
                public void onConnected(Object dl) {
                    DownloadTask2.this.supportsResume = DownloadTask2.this.downloader.supportsResume();
                }

                @Override
                public void onUpdate(Object dl, long requested, long downloaded) {
                    // requested and downloaded fill both field pairs of the progress object;
                    // totalCount is fixed at 1 because there is a single file, and currentName
                    // shows the saved path.
                    DownloadTask2.this.progress.downloaded = downloaded;
                    DownloadTask2.this.progress.total = requested;
                    DownloadTask2.this.progress.doneSize = downloaded;
                    DownloadTask2.this.progress.totalSize = requested;
                    DownloadTask2.this.progress.totalCount = 1L;
                    DownloadTask2.this.progress.currentName = DownloadTask2.this.downloader.getSavedPath();
                    DownloadTask2.this.onProgress(DownloadTask2.this.progress);
                }

                @Override
                public void onMessage(String msg) {
                    // Messages from the downloader are taken as the destination file path.
                    DownloadTask2.this.setDestFile(msg);
                }

                @Override
                public void onComplete(Object dl) {
                    // The result is set to 0 before the lock opens, so task() sees success when it
                    // wakes.
                    DownloadTask2.this.setTaskResult(0, 0);
                    DownloadTask2.this.waitLock.open();
                    DownloadTask2.this.markCompleted();
                }

                @Override
                public void onError(Object dl, Throwable error) {
                    // Result code 1, which the retry listener reports with the cancel message, is
                    // kept as it is; then only the item's status is set to 2 and saved, and event
                    // 403 is posted. Otherwise the exact message "401 Unauthorized" gives 13
                    // without marking failure, so the resume loop can retry, and any other error
                    // gives 10000 and marks the item failed.
                    if (DownloadTask2.this.getTaskResult().code != 1) {
                        boolean unauthorized = "401 Unauthorized".equals(error.getMessage());
                        DownloadTask2.this.setTaskResult(unauthorized ? 13 : 10000, 0);
                        if (!unauthorized) {
                            DownloadTask2.this.markFailed();
                        }
                    } else if (DownloadTask2.this.item != null) {
                        DownloadTask2.this.item.status = 2;
                        DownloadTask2.this.item.update();
                        App.eventBus.post(403, null);
                    }
                    // Opened in every branch so the blocked task thread always resumes.
                    DownloadTask2.this.waitLock.open();
                }
            });
            this.downloader.start();
            this.waitLock.block();
            this.waitLock.close();
            // on 401, retry with the range from the resume info until it is no longer resumable
            while (getTaskResult().code == 13) {
                // Each round asks ResumeInfo for this URL. If it is resumable, the result goes
                // back to 0 and the downloader restarts on that byte range, so a further 401 runs
                // the loop again. Otherwise 13 is kept, the item is marked failed and the loop
                // ends.
                ResumeInfo resumeInfo = (ResumeInfo) new ResumeInfo(this.url).fetch();
                if (resumeInfo.resumable) {
                    setTaskResult(0, 0);
                    this.downloader.setRange(resumeInfo.start, resumeInfo.end);
                    this.downloader.start();
                    this.waitLock.block();
                    this.waitLock.close();
                } else {
                    setTaskResult(13, 0);
                    markFailed();
                    break;
                }
            }
            // Only result 0 means success; 10000, a kept 13 or code 1 all return false.
            if (getTaskResult().code == 0) {
                return true;
            }
            return false;
        }
        setTaskResult(5, null);
        return false;
    }

    public void setShowResult(boolean show) {
        this.showResult = show;
    }

    public void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    /**
     * Null until task() has created the downloader.
     */
    public String getSavedPath() {
        return this.downloader != null ? this.downloader.getSavedPath() : null;
    }

    public void setSupportsResume(boolean supportsResume) {
        this.supportsResume = supportsResume;
    }

    /**
     * Does nothing when showResult is false; the success text appends the saved location after the
     * success title.
     */
    public void showResultDialog(final Context activity, final TaskContext taskContext) {
        if (this.showResult) {
            boolean isSucceed = isSucceed();
            String msg = isSucceed ? getSuccessTitle() + "\n" + ResourceHelper.getString(R.string.location) + ":" + getSavedPath() : getFailedTitle();
            final ResultDialog dialog = new ResultDialog(activity, ResourceHelper.getString(isSucceed ? R.string.title_complete : R.string.title_failed), msg, getUiCreator());
            dialog.setDefaultNegativeButton();
            if (isSucceed) {
                dialog.setMiddleButton(R.string.action_open_folder, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileOptions options = new FileOptions();
                        // Opens the folder view on the parent directory and passes the saved file
                        // as the entry to position on.
                        options.put("url", PathUtils2.getParentPath(DownloadTask2.this.getSavedPath()));
                        options.put("url_pos_file", DownloadTask2.this.getSavedPath());
                        App.ui.openItemWith("file", options, null);
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(R.string.action_open_file, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileActions.open(DownloadTask2.this.getSavedPath());
                        dialog.dismiss();
                    }
                });
            } else {
                dialog.setPositiveButton(R.string.action_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The retry passes a null destination, no body bytes and a null user
                        // agent, so its task() falls back to getUserAgent(); notifications are
                        // off. createBy and refUrl come from the item when there is one. The item
                        // and supportsResume carry over so the new run can resume.
                        DownloadTask2 task = new DownloadTask2(DownloadTask2.this.url, null, DownloadTask2.this.allowResume, taskContext, false, DownloadTask2.this.item == null ? "" : DownloadTask2.this.item.createBy, null, DownloadTask2.this.item == null ? null : DownloadTask2.this.item.refUrl);
                        task.setItem(DownloadTask2.this.item);
                        task.setSupportsResume(DownloadTask2.this.supportsResume);
                        task.addTaskStatusChangeListener(new TaskStatusListener() {
                            @Override
                            public void onStatusChanged(Task task, int oldState, int newState) {
                                // Reacts only to state 4, then toasts success, the cancel text for
                                // result 1, or the failed title followed by the error message when
                                // that message is not empty.
                                if (newState == 4) {
                                    if (task.isSucceed()) {
                                        Toast.show(ResourceHelper.getString(R.string.action_download) + "-" + ResourceHelper.getString(R.string.task_success), 1);
                                    } else if (task.getTaskResult().code == 1) {
                                        Toast.show(ResourceHelper.getString(R.string.task_cancel), 1);
                                    } else {
                                        String errMsg = Task.getErrorMessage(task.getTaskResult());
                                        if (TextUtils.isEmpty(errMsg)) {
                                            Toast.show(task.getFailedTitle(), 1);
                                        } else {
                                            Toast.show(task.getFailedTitle() + " : " + errMsg, 1);
                                        }
                                    }
                                }
                            }
                        });
                        task.start();
                    }
                });
            }
            dialog.show();
        }
    }
}
