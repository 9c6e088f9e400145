package com.galnono.android.galnono;

import callback.DataCallback;
import com.galnono.android.App;
import com.galnono.android.task.Task;
import menu.TaskContext;

/**
 * Waits up to timeoutMs for the task that runs now to end, then tells the callback whether it ended and its result (TRUE, null when none runs).
 */
class RunTaskRunnable implements Runnable {
    final PluginHost host;
    final int timeoutMs;
    final TaskContext task;
    final DataCallback callback;

    RunTaskRunnable(PluginHost host, int timeoutMs, TaskContext task, DataCallback callback) {
        this.host = host;
        this.timeoutMs = timeoutMs;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        Task current = Task.getCurrentTask();
        if (current == null) {
            callback.onData(Boolean.TRUE, null);
            return;
        }
        new Thread(() -> {
            long end = System.currentTimeMillis() + timeoutMs;
            while (!current.isTaskFinish() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
            boolean done = current.isTaskFinish();
            App.mainHandler.post(() -> callback.onData(done, current.getTaskResult()));
        }, "wait-task").start();
    }
}
