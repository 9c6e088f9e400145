/*
 * Counts files, directories and sizes under a set of roots by spreading directory listing over a
 * pool of at most three threads. scanList counts plain root files at once and queues a DirScanTask
 * per root directory; each DirScanTask lists its directory, passes children to scanEntry and
 * queues child directories in turn. Every counter update is routed through a single-thread
 * executor, so the inherited updateCounters runs one call at a time. The pending lists dirTasks
 * and fileTasks track queued work, and task() waits on the dirTasks monitor until both are empty
 * or onStop sets stopped.
 */
package app.filetask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.files.CacheCleaner;
import app.files.FileOptions;
import app.files.FileTypes;
import app.files.Logger;

import app.vfs.BaseFile;
import app.vfs.HttpOpenableFile;
import app.vfs.StorageException;

public abstract class MultiCountTask extends ScanTask {
    private static final String logTag = "m";
    /**
     * Pending directory scans; also the monitor that task() waits on and that finishing work
     * notifies.
     */
    private List dirTasks;
    /**
     * Pending counter updates; entries are added when an ItemTask is built, not when it runs.
     */
    private List fileTasks;
    private ExecutorService dirExecutor = null;
    private ExecutorService fileExecutor = null;
    /**
     * Volatile because pool threads read it while onStop writes it from another thread.
     */
    private volatile boolean stopped;

    private class ItemTask implements Runnable {
        FileStats entry;
        boolean isDir;
        long size;
        int fileType;

        public ItemTask(FileStats stats, boolean isDirItem, long len, int type) {
            entry = stats;
            size = len;
            isDir = isDirItem;
            fileType = type;
            // Registering at construction means a directory scan that queues updates still counts
            // them as pending before it removes itself, so the totals never read zero while work
            // is left.
            synchronized (fileTasks) {
                fileTasks.add(stats);
            }
        }

        @Override
        public void run() {
            try {
                if (!stopped) {
                    processDirect(entry, isDir, size, fileType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Removed even after a failure or a stop, so the wait loop in task() can end.
                synchronized (fileTasks) {
                    fileTasks.remove(entry);
                }
                if (fileTasks.size() == 0 && dirTasks.size() == 0) {
                    synchronized (dirTasks) {
                        // Wakes task() once both lists look empty.
                        dirTasks.notifyAll();
                    }
                }
            }
        }

    }

    private class DirScanTask implements Runnable {

        private FileStats entry;
        public DirScanTask(FileStats stats) {
            entry = stats;
            synchronized (dirTasks) {
                dirTasks.add(stats);
            }
        }

        @Override
        public void run() {
            try {
                if (stopped) {
                    return;
                }

                // Options passed to the listing; the task itself is included so the listing can
                // refer back to it.
                FileOptions fOpt = new FileOptions();
                if (entry.file instanceof HttpOpenableFile) {
                    fOpt.put("byCountTask", true);
                }
                fOpt.put("byDiskusage", true);
                fOpt.put("task", MultiCountTask.this);
                List<BaseFile> clist = entry.file.list(null, fOpt);
                for (BaseFile item : clist) {
                    scanEntry(entry, item, includeLinks);
                    // Each child directory adds one to the parent's dirCount, and a counter update
                    // for it is queued.
                    if (item.isDir()) {
                        entry.dirCount++;
                        updateCounters(entry, true, 0, 0);
                    }
                }
                // Child directories are queued before this scan leaves dirTasks, so the pending
                // count does not fall to zero early.
                submitFiles(entry.children);
            } catch (StorageException e) {
                e.printStackTrace();
            } finally {
                synchronized (dirTasks) {
                    dirTasks.remove(entry);
                    // Checked under the dirTasks lock that task() waits on.
                    if (fileTasks.size() == 0 && dirTasks.size() == 0) {
                        dirTasks.notifyAll();
                    }
                }
            }
        }

    }
    /**
     * Queues a scan for every non-link child entry; link entries stay counted but are not entered.
     */
    private void submitFiles(List<FileStats> list) {

        if (stopped) {
            return;
        }

        try {
            for (FileStats item : list) {
                if (!item.file.isLink()) {
                    dirExecutor.submit(new DirScanTask(item));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scanList(List<BaseFile> list) {

        if (stopped) {
            return;
        }

        try {
            for (BaseFile file : list) {
                // Directory links match neither branch and are left out entirely.
                if (file.isDir() && !file.isLink()) {
                    synchronized (dirTasks) {
                        FileStats entry = new FileStats();
                        entry.key = file.getPath();
                        entry.file = file;
                        // A root directory counts itself once in dirCount.
                        entry.dirCount++;
                        updateCounters(entry, true, 0, 0);
                        items.add(entry);
                        dirExecutor.submit(new DirScanTask(entry));
                    }
                } else if (!file.isDir()) {
                    // A plain root file is counted right away: one file, its length, its
                    // block-aligned size when useBlockSize is set, and its type totals when
                    // countByType is set.
                    FileStats child = new FileStats();
                    child.key = file.getPath();
                    child.file = file;
                    child.checked = includeLinks;
                    child.fileCount++;
                    long sz = file.length();
                    child.totalSize += sz;
                    if (useBlockSize) {
                        child.ownSize += CacheCleaner.alignToBlock(sz, blockSize);
                    }
                    int fileType = FileTypes.getFileType(child.file.getAbsolutePath());
                    if (countByType) {
                        FileStats.addByType(child, fileType, sz);
                    }
                    updateCounters(child, false, sz, fileType);
                    items.add(child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls the inherited update directly; going through the override here would queue the update
     * again without end.
     */
    private void processDirect(FileStats entry, boolean isDir, long size, int fileType) {
        super.updateCounters(entry, isDir, size, fileType);
    }

    // Counter updates are serialized on a single thread.
    @Override
    protected void updateCounters(FileStats entry, boolean isDir, long size, int fileType) {
        // Example: updates queued from three scanning threads still reach the inherited counters
        // one after another on the single file thread.
        fileExecutor.submit(new ItemTask(entry, isDir, size, fileType));
    }

    @Override
    public int getTaskType() {
        return 11;
    }

    @Override
    protected void onFinished() {
        super.onFinished();
        dirTasks.clear();
        fileTasks.clear();
    }

    @Override
    protected void onStop() {
        synchronized (dirTasks) {
            // Set under the lock so the wait loop cannot miss the notify.
            stopped = true;
            dirTasks.notifyAll();
        }
        // Interrupts running work; queued tasks are dropped.
        dirExecutor.shutdownNow();
        fileExecutor.shutdownNow();
    }

    @Override
    public boolean task() {

        long t = System.currentTimeMillis();
        int processors = Runtime.getRuntime().availableProcessors();
        // Uses the processor count capped at three: 8 processors give 3 threads, 2 give 2.
        int dirNum = processors > 3 ? 3 : processors;
        fileExecutor = Executors.newSingleThreadExecutor();
        dirExecutor = Executors.newFixedThreadPool(dirNum);
        items.clear();
        scanList(roots);
        synchronized (dirTasks) {
            // The one-second timed wait lets the loop recheck the lists even without a notify.
            while (!stopped && (dirTasks.size() > 0 || fileTasks.size() > 0)) {
                try {
                    dirTasks.wait(1000);
                    Logger.log(logTag, "###UpdateRunnable mUpdatePendings size " + fileTasks.size());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Lets already-queued tasks finish without waiting for them; the method returns true even
        // after a stop.
        dirExecutor.shutdown();
        fileExecutor.shutdown();
        Logger.log(logTag, "################MultiCountTask finish " + (System.currentTimeMillis() - t));
        return true;
    }

    public MultiCountTask(List<BaseFile> roots) {
        // Defers subfolders as child nodes to scan, and does not include links.
        this(roots, true, false);
        // Replaces the linked lists made by the other constructor with array lists.
        dirTasks = new ArrayList();
        fileTasks = new ArrayList();
    }

    public MultiCountTask(List<BaseFile> roots, boolean deferSubdirs, boolean includeLinks) {
        super(roots, deferSubdirs, includeLinks);
        dirTasks = new LinkedList();
        fileTasks = new LinkedList();
    }
}
