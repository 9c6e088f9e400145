package com.galnono.android.task;

/**
 * What a task hands to its progress listeners: the running task's progress snapshot
 * (ProgressInfo and its kinds).
 */
public class TaskEvent {
}
