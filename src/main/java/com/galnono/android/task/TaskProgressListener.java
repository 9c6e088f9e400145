package com.galnono.android.task;

/**
 * Told of a running task's progress, on the main thread.
 */
public interface TaskProgressListener {
    void onProgress(Task task, TaskEvent event);
}
