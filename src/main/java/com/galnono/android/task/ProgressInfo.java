package com.galnono.android.task;

/**
 * Progress of a task: items and bytes, total and done.
 */
public class ProgressInfo extends TaskEvent {
    public long total;
    public long done;
    public long totalSize;
    public long doneSize;
}
