/*
 * Searches directory trees in parallel for entries whose names contain a keyword, ignoring case,
 * and hands the matches to a listener in batches. task() starts a pool on the roots, then waits on
 * pendingDirs until the set empties or the task is stopped. Each worker lists one directory,
 * buffers its matches and submits its subdirectories before removing its own directory, so
 * pendingDirs stays non-empty while work remains. A static field tracks the latest search, and
 * starting a new one stops a previous one that has not finished.
 */
package app.filetask;

import com.galnono.android.App;
import com.galnono.android.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.files.Logger;
import app.vfs.BaseFile;
import app.vfs.StorageException;
import app.vfs2.LocalFile;

public class DeepSearchTask extends Task {

    private static final String logTag = "f";
    private static DeepSearchTask current;
    private List matches = new ArrayList();
    private SearchListener listener;
    private String keyword;
    private List roots;
    private List pendingDirs;
    private ExecutorService pool = null;
    /**
     * Volatile because onStop sets it from another thread while the workers and the wait loop read
     * it.
     */
    private volatile boolean stopped;

    public DeepSearchTask(List roots, String keyword) {
        super(App.taskContext);
        setPriority(4);
        this.roots = roots;
        this.keyword = keyword;
        pendingDirs = new ArrayList();
    }

    public static Task getCurrent() {
        return current;
    }

    public static void stopCurrent() {
        if (current != null) {
            current.stop();
            current = null;
        }
    }

    public static boolean isRunning() {
        return current != null;
    }

    @Override
    public int getTaskType() {
        return 10;
    }

    @Override
    protected boolean onPause() {
        return false;
    }

    @Override
    protected boolean onResume() {
        return false;
    }

    public void setListener(SearchListener l) {
        listener = l;
    }

    @Override
    protected void onStop() {
        synchronized (pendingDirs) {
            stopped = true;
            pendingDirs.notifyAll();
        }
        pool.shutdownNow();
    }

    @Override
    protected void onFinished() {
        super.onFinished();
        current = null;
    }

    /**
     * The add and the submit happen under one lock, so the waiting loop never sees an empty set
     * between a directory being queued and its worker running. Entries that are not directories,
     * and links, are skipped; once the task is stopped, nothing new is queued.
     */
    private void submitDirs(List dirs) {
        if (stopped) {
            return;
        }

        for (Object obj : dirs) {
            BaseFile f = (BaseFile) obj;
            if (f.isDir() && !f.isLink()) {
                synchronized (pendingDirs) {
                    pendingDirs.add(f);
                    pool.submit(new SearchWorker(f));
                }
            }
        }
    }

    @Override
    public boolean task() {
        if (current != null && !current.isTaskFinish()) {
            current.stop();
        }
        current = this;

        stopped = false;
        long startTime = System.currentTimeMillis();
        int coreCount = Runtime.getRuntime().availableProcessors();
        // Caps the pool at three threads: eight cores give three, two cores give two.
        pool = Executors.newFixedThreadPool(coreCount > 3 ? 3 : coreCount);
        submitDirs(roots);

        synchronized (pendingDirs) {
            // wait releases the pendingDirs lock so workers can add and remove entries, and the
            // one-second timeout wakes the loop to flush buffered matches while directories are
            // still pending. If no root qualified, the set is empty and the loop never runs.
            while (!stopped && pendingDirs.size() > 0) {
                try {
                    pendingDirs.wait(1000);
                    synchronized (matches) {
                        if (matches.size() > 0 && listener != null) {
                            listener.onResults(matches);
                            matches.clear();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        pool.shutdown();

        // Flushes matches buffered after the last wake-up, so they still reach the listener once
        // the loop has ended.
        synchronized (matches) {
            if (matches.size() > 0 && listener != null) {
                listener.onResults(matches);
                matches.clear();
            }
        }
        Logger.log(logTag, "deep search task finish " + (System.currentTimeMillis() - startTime) + ", pending size " + pendingDirs.size());
        return true;
    }

    public interface SearchListener {
        void onResults(List results);
    }

    private class SearchWorker implements Runnable {
        private BaseFile dir;

        public SearchWorker(BaseFile dir) {
            this.dir = dir;
        }

        @Override
        public void run() {
            try {
                List list = dir.list();
                List folder = new ArrayList();
                List matchList = new ArrayList();
                for (Object obj : list) {
                    BaseFile f = (BaseFile) obj;
                    if (f instanceof LocalFile) {
                        ((LocalFile) f).setForceRoot(false);
                    }
                    // An empty keyword matches every entry, since every name contains the empty
                    // string.
                    if (f.getName().toLowerCase().contains(keyword.toLowerCase())) {
                        matchList.add(f);
                    }

                    if (f.isDir() && !f.isLink()) {
                        folder.add(f);
                    }
                }

                // Matches are buffered only while a listener is set.
                if (matchList.size() > 0 && listener != null) {
                    synchronized (matches) {
                        matches.addAll(matchList);
                    }
                }

                if (folder.size() > 0) {
                    submitDirs(folder);
                }
            } catch (StorageException e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so a directory that failed to list still leaves the set and the
                // loop can end. The worker that empties the set wakes the waiting thread at once.
                synchronized (pendingDirs) {
                    pendingDirs.remove(dir);

                    if (pendingDirs.size() == 0) {
                        pendingDirs.notifyAll();
                        Logger.log(logTag, "deep search pending size " + pendingDirs.size());
                    }
                }
            }
        }
    }

}
