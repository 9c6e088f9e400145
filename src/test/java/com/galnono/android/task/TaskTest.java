package com.galnono.android.task;

import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.filetask.ScanTask;
import app.vfs.BaseFile;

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

    /** A scan started in the background counts the folder; listeners hear 0->1 and 1->4. */
    @Test
    public void scanTaskRunsInBackgroundAndReportsStatus() throws Exception {
        File dir = tmp.newFolder("d");
        write(new File(dir, "a.txt"), 10);
        write(new File(dir, "b.txt"), 5);
        new File(dir, "sub").mkdir();
        write(new File(dir, "sub/c.txt"), 7);

        ScanTask task = new ScanTask(Arrays.asList(BaseFile.createInstance(dir.getAbsolutePath())));
        task.addTaskStatusChangeListener((t, from, to) -> statusChanges.add(from + ">" + to));
        task.start(true);
        waitFinished(task);

        assertTrue(task.isSucceed());
        assertEquals(0, task.getTaskResult().code);
        assertEquals(3, task.getResult().fileCount);
        assertEquals(22, task.getResult().totalSize);
        assertEquals(Arrays.asList("0>1", "1>4"), statusChanges);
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

    private static void write(File f, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }
}
