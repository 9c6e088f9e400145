package com.galnono.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.files.ResourceHelper;
import com.galnono.android.galnono.fvfile.R;
import menu.TaskContext;

/**
 * The base of every file task. start runs task() on a background thread (or on the calling
 * thread for start(false)); the status goes 0 new, 1 running, 2 paused, 3 stopping, 4 finished,
 * and status and progress listeners are told on the main thread. The result is a code and a value
 * (TaskResult); a task that returns false without setting one ends with 10000, a stopped one
 * with 1.
 */
public abstract class Task {
    /** Tasks started and not finished yet. */
    protected static final List<Task> sTasks = new ArrayList<>();
    private static final ThreadLocal<Task> sCurrent = new ThreadLocal<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** Texts that a progress dialog shows under the bar, when set. */
    public String statusText;
    public String statusDetail;
    /** When set, getFailedTitle returns it. */
    protected String taskFailedTitle;

    private TaskContext uiCreator;
    private Context context;
    private volatile int status = 0;
    private volatile TaskResult taskResult;
    private final List<TaskProgressListener> progressListeners = new ArrayList<>();
    private final List<TaskStatusListener> statusListeners = new ArrayList<>();
    private int priority = Thread.NORM_PRIORITY;
    private boolean notify = true;
    private boolean hideEnabled = true;
    private ProgressInfo pendingProgress;

    public Task(TaskContext uiCreator) {
        this.uiCreator = uiCreator;
        this.context = uiCreator != null ? uiCreator.getContext() : null;
    }

    /** The work itself; true on success. Runs on the task's thread. */
    protected abstract boolean task();

    /** The task running on the calling thread, or null. */
    public static Task getCurrentTask() {
        return sCurrent.get();
    }

    /** Marks this task as the one running on the calling thread again, after a sub-task ran. */
    protected void resetCurrentTask() {
        sCurrent.set(this);
    }

    public static String getErrorMessage(TaskResult result) {
        if (result == null) {
            return null;
        }
        if (result.value instanceof TaskResult.ErrorInfo) {
            TaskResult.ErrorInfo info = (TaskResult.ErrorInfo) result.value;
            if (info.message != null && info.message.length() > 0) {
                return info.message;
            }
        }
        switch (result.code) {
            case 1:
                return ResourceHelper.getString(R.string.task_cancel);
            case 5:
                return ResourceHelper.getString(R.string.msg_operation_unsupported);
            case 6:
                return ResourceHelper.getString(R.string.coretask_no_space);
            default:
                return ResourceHelper.getString(R.string.task_fail);
        }
    }

    public void start() {
        start(true, true);
    }

    public void start(boolean background) {
        start(background, true);
    }

    /**
     * Runs the task on a new thread when background is set, else on the calling thread before
     * returning. showProgress shows the task's progress dialog while it runs.
     */
    public void start(boolean background, final boolean showProgress) {
        synchronized (this) {
            if (status == 1 || status == 2 || status == 3) {
                return;
            }
            taskResult = new TaskResult(0, null);
            setStatus(1);
        }
        synchronized (sTasks) {
            sTasks.add(this);
        }
        if (showProgress && isProgressDialogEnable()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (!isTaskFinish()) {
                        showProgressDialog(false);
                    }
                }
            });
        }
        if (background) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runTask();
                }
            }, "Task-" + getClass().getSimpleName());
            thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
            thread.start();
        } else {
            runTask();
        }
    }

    private void runTask() {
        Task previous = sCurrent.get();
        sCurrent.set(this);
        boolean ok;
        try {
            ok = task();
        } catch (Throwable e) {
            e.printStackTrace();
            ok = false;
            if (taskResult.code == 0) {
                setTaskResult(10000, new TaskResult.ErrorInfo(e.getMessage(), e));
            }
        }
        if (status == 3) {
            if (taskResult.code == 0) {
                setTaskResult(1, null);
            }
        } else if (!ok && taskResult.code == 0) {
            setTaskResult(10000, null);
        }
        try {
            onPostExecute();
            onFinished();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        sCurrent.set(previous);
        synchronized (sTasks) {
            sTasks.remove(this);
        }
        synchronized (this) {
            setStatus(4);
        }
    }

    /** Asks the task to end; task() sees it through onStop and the status 3. */
    public void stop() {
        synchronized (this) {
            if (status != 1 && status != 2) {
                return;
            }
            taskResult = new TaskResult(1, null);
            setStatus(3);
        }
        onStop();
    }

    public void pause() {
        synchronized (this) {
            if (status == 1 && onPause()) {
                setStatus(2);
            }
        }
    }

    public void resume() {
        synchronized (this) {
            if (status == 2 && onResume()) {
                setStatus(1);
            }
        }
    }

    protected void onStop() {
    }

    /** True when the task could pause. */
    protected boolean onPause() {
        return false;
    }

    /** True when the task could go on. */
    protected boolean onResume() {
        return false;
    }

    /** Runs on the task's thread after task(), before onFinished. */
    protected void onPostExecute() {
    }

    /** Runs on the task's thread once the task is over, before the status becomes 4. */
    protected void onFinished() {
    }

    private void setStatus(final int newStatus) {
        final int oldStatus = status;
        if (oldStatus == newStatus) {
            return;
        }
        status = newStatus;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                List<TaskStatusListener> listeners;
                synchronized (statusListeners) {
                    listeners = new ArrayList<>(statusListeners);
                }
                for (TaskStatusListener l : listeners) {
                    l.onStatusChanged(Task.this, oldStatus, newStatus);
                }
            }
        });
    }

    /**
     * Hands a progress snapshot to the progress listeners, on the main thread. Calls that come
     * faster than the main thread takes them are merged: the listeners get the latest one.
     */
    public void onProgress(ProgressInfo info) {
        if (!hasProgressListener()) {
            return;
        }
        boolean post;
        synchronized (progressListeners) {
            post = pendingProgress == null;
            pendingProgress = info;
        }
        if (post) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    List<TaskProgressListener> listeners;
                    ProgressInfo latest;
                    synchronized (progressListeners) {
                        listeners = new ArrayList<>(progressListeners);
                        latest = pendingProgress;
                        pendingProgress = null;
                    }
                    for (TaskProgressListener l : listeners) {
                        l.onProgress(Task.this, latest);
                    }
                }
            });
        }
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }

    public void addProgressListener(TaskProgressListener listener) {
        synchronized (progressListeners) {
            if (!progressListeners.contains(listener)) {
                progressListeners.add(listener);
            }
        }
    }

    public void removeProgressListener(TaskProgressListener listener) {
        synchronized (progressListeners) {
            progressListeners.remove(listener);
        }
    }

    protected boolean hasProgressListener() {
        synchronized (progressListeners) {
            return !progressListeners.isEmpty();
        }
    }

    public void addTaskStatusChangeListener(TaskStatusListener listener) {
        synchronized (statusListeners) {
            if (!statusListeners.contains(listener)) {
                statusListeners.add(listener);
            }
        }
    }

    public void removeTaskStatusChangeListener(TaskStatusListener listener) {
        synchronized (statusListeners) {
            statusListeners.remove(listener);
        }
    }

    public void setTaskResult(int code, Object value) {
        taskResult = new TaskResult(code, value);
    }

    public TaskResult getTaskResult() {
        return taskResult;
    }

    public int getTaskStatus() {
        return status;
    }

    public boolean isStopping() {
        return status == 3;
    }

    public boolean isTaskFinish() {
        return status == 4;
    }

    public boolean isSucceed() {
        TaskResult result = taskResult;
        return result != null && result.code == 0;
    }

    /** 0 unless a subclass names its kind (1 copy, 2 delete, ...). */
    public int getTaskType() {
        return 0;
    }

    protected void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Null when the local folder at path (or its nearest existing parent) has room for
     * neededBytes, else the "no space" error. Paths that are not local are not checked.
     */
    protected TaskResult.ErrorInfo checkLocalDestSpaceAvailable(String path, long neededBytes) {
        if (path == null || !path.startsWith("/") || neededBytes <= 0) {
            return null;
        }
        File dir = new File(path);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return null;
        }
        long free = dir.getUsableSpace();
        if (free < neededBytes) {
            return new TaskResult.ErrorInfo(ResourceHelper.getString(R.string.coretask_no_space), null);
        }
        return null;
    }

    public TaskContext getUiCreator() {
        return uiCreator;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Whether the task shows its notification and progress dialog. */
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isProgressDialogEnable() {
        return notify;
    }

    public void enableHide(boolean enable) {
        this.hideEnabled = enable;
    }

    /** Whether the progress dialog offers to hide the running task. */
    public boolean supportHide() {
        return hideEnabled;
    }

    public String getRunningTitle() {
        return null;
    }

    public String getSuccessTitle() {
        return null;
    }

    public String getFailedTitle() {
        if (taskFailedTitle != null) {
            return taskFailedTitle;
        }
        return ResourceHelper.getString(R.string.task_fail);
    }

    public int getNotificationIcon() {
        return 0;
    }

    protected void createProgressDialog() {
    }

    public void showProgressDialog(boolean toFront) {
    }

    public void hideProgressDialog() {
    }

    public boolean isProgressDialogShown() {
        return false;
    }
}
