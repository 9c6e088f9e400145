package com.galnono.android.task;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.filetask.CreateFileTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> statusChanges = Collections.synchronizedList(new ArrayList<>());

    /** Waits until the main thread has heard the task reach status 4. */
    private void waitFinished(Task task) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (task.isTaskFinish() && !statusChanges.isEmpty() && statusChanges.get(statusChanges.size() - 1).endsWith(">4")) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * A task started in the background (here: create a folder) does its work, shows and closes
     * its progress dialog, ends with code 0, and listeners hear 0->1 and 1->4 on the main thread.
     */
    @Test
    public void createTaskRunsInBackgroundAndReportsStatus() throws Exception {
        File parent = tmp.newFolder("d");
        CreateFileTask task = new CreateFileTask(parent.getAbsolutePath(), "made", true, null);
        task.addTaskStatusChangeListener((t, from, to) -> statusChanges.add(from + ">" + to));
        task.start();
        waitFinished(task);

        assertTrue(new File(parent, "made").isDirectory());
        assertTrue(task.isSucceed());
        assertEquals(0, task.getTaskResult().code);
        assertFalse(task.isProgressDialogShown());
        assertEquals(Arrays.asList("0>1", "1>4"), statusChanges);
    }

    /** Creating what exists already fails with the generic code. */
    @Test
    public void createTaskOnExistingTargetFails() throws Exception {
        File parent = tmp.newFolder("d");
        new File(parent, "made").mkdir();
        CreateFileTask task = new CreateFileTask(parent.getAbsolutePath(), "made", true, null);
        task.start(false, false);

        assertFalse(task.isSucceed());
        assertEquals(10000, task.getTaskResult().code);
    }

    /** A stopped task ends with code 1 (cancel) and goes 1 -> 3 -> 4. */
    @Test
    public void stoppedTaskEndsCancelled() throws Exception {
        CountDownLatch running = new CountDownLatch(1);
        Task task = new Task(null) {
            volatile boolean stopped;

            @Override
            protected boolean task() {
                running.countDown();
                while (!stopped) {
                    Thread.yield();
                }
                return false;
            }

            @Override
            protected void onStop() {
                stopped = true;
            }
        };
        task.addTaskStatusChangeListener((t, from, to) -> statusChanges.add(from + ">" + to));
        task.start(true, false);
        assertTrue(running.await(5, TimeUnit.SECONDS));
        task.stop();
        waitFinished(task);

        assertFalse(task.isSucceed());
        assertEquals(1, task.getTaskResult().code);
        assertEquals(Arrays.asList("0>1", "1>3", "3>4"), statusChanges);
    }

    /** A task run in place (start(false)) that throws ends with the generic code and the cause. */
    @Test
    public void failingTaskRunInPlaceKeepsTheError() {
        Task task = new Task(null) {
            @Override
            protected boolean task() {
                assertTrue(getCurrentTask() == this);
                throw new IllegalStateException("boom");
            }
        };
        task.start(false);

        assertTrue(task.isTaskFinish());
        assertEquals(10000, task.getTaskResult().code);
        assertEquals("boom", Task.getErrorMessage(task.getTaskResult()));
    }

}
