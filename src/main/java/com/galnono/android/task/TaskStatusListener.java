package com.galnono.android.task;

/**
 * Told when a task's status changes (0 new, 1 running, 2 paused, 3 stopping, 4 finished), on
 * the main thread.
 */
public interface TaskStatusListener {
    void onStatusChanged(Task task, int oldStatus, int newStatus);
}
