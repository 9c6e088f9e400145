/*
 * Shows each file-list entry's share of disk space, using per-folder size statistics that are
 * computed once and then kept up to date. loadFiles passes each listing to attachStats, which
 * reuses the FileStats already stored on the folder, looks the path up in statCache, or runs a
 * MultiCountTask behind a progress dialog and flattens its result tree into statCache. Each child
 * then gets its stats, its size, the shared disk-space array and its parent attached as extras.
 * The bind callback reads those extras through updateHolder to draw a percentage bar. Move, copy
 * and delete callbacks adjust the cached totals along the ancestor chain instead of rescanning,
 * and a size comparator replaces the default sorter.
 */
package app.diskusage;

import android.content.Context;
import android.view.View;

import app.filetask.FileStats;
import app.filetask.MultiCountTask;
import app.filetask.ScanTask;

import callback.PluginListener;

import com.galnono.android.App;
import com.galnono.android.modules.filemgr.FileDetailViewHolder;
import com.galnono.android.modules.filemgr.FileViewHolder;
import com.galnono.android.modules.fs.ui.BaseViewHolder;
import com.galnono.android.modules.fs.ui.widget.FileListView;


import app.ui.dialog.ProgressDialog;

import filelist.DirSorter;
import filelist.FileSorter;
import filelist.ViewBinder;

import app.vfs.BaseFile;
import app.vfs.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import menu.MenuHelper;

import com.galnono.android.galnono.fvfile.R;

import sort.DefaultSorter;
import sort.SortComparator;

import sortkey.SortKeyProvider;

import ui.ViewUtils;

import app.files.AndroidVersion;
import app.files.CacheCleaner;
import app.files.FileOptions;
import app.files.FileTypes;
import app.files.Logger;
import util.PathUtil;
import app.files.ResourceHelper;

public class DiskUsageViewWrapper extends FileListView {
    /**
     * Extra key under which every listed entry stores its parent folder object.
     */
    static String parentKey = "P";
    /**
     * Extra key holding a file's byte length, captured when attachStats tags the listing.
     */
    static String sizeKey = "S";
    /**
     * Maps a listed path to its folder object, so navigateTo can reopen it with its cached stats
     * extras still attached.
     */
    private HashMap lastListed = new HashMap();
    /**
     * Array from CacheCleaner.getDiskSpace. Index 0 is the progress maximum in the scan dialog,
     * and index 1 is read as the percentage denominator through each entry's dir_stat_dus extra,
     * which refers to this same array.
     */
    private long[] diskSpace;
    /**
     * Every node of a scanned stats tree, keyed by path through FileStats.collectInto; the
     * ancestor walks find parents here.
     */
    private HashMap statCache = new HashMap();
    /**
     * Scan tasks in progress, locked on the list itself because cancelTasks may run while
     * attachStats adds or removes a task.
     */
    private ArrayList runningTasks = new ArrayList();
    /**
     * Root total of the last full scan, lowered on delete; on SDK 30 and above it replaces the
     * per-entry total in updateHolder.
     */
    private long totalSize = 0;

    private PluginListener listener;

    /**
     * Size ordering that setSorter puts in place of a DefaultSorter, keeping that sorter's
     * descending flag.
     */
    public class DiskUsageComparator extends SortComparator {

        public DiskUsageComparator(boolean descending) {
            super(descending);
        }

        @Override
        public SortKeyProvider getSortKeyProvider() {
            return null;
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return this.compareItems((BaseFile) obj, (BaseFile) obj2);
        }

        /**
         * Directories compare by scanned totalSize and files by their captured size, with names
         * breaking ties. With direction 1, sizes 10 and 5 return 1, so the larger entry sorts
         * after the smaller; direction -1 flips that.
         */
        public int compareItems(BaseFile a, BaseFile b) {
            String nameA = this.getSortName(a);
            String nameB = this.getSortName(b);
            boolean aIsDir = a.isDir();
            boolean bIsDir = b.isDir();
            if (aIsDir && bIsDir) {
                FileStats s1 = (FileStats)a.getExtra("dir_stat_count"), s2 = (FileStats)b.getExtra("dir_stat_count");
                // A folder with no stats counts as -1, so unscanned folders rank below any scanned
                // one, even an empty one.
                long sizeA = s1 == null ? -1 : s1.totalSize, sizeB = s2 == null ? -1 : s2.totalSize;
                if (sizeA == sizeB) {
                    return this.compareNames(nameA, nameB, 1);
                }
                if (sizeA > sizeB) {
                    return this.direction;
                }
                return this.direction * -1;
            }
            if (!aIsDir && !bIsDir) {
                long sizeB;
                long sizeA;
                // Prefer the length captured at listing time, and fall back to a live length() for
                // entries that were never tagged.
                if (a.getExtra(sizeKey) instanceof Long) {
                    sizeA = ((Long)a.getExtra(sizeKey));
                } else {
                    sizeA = a.length();
                }
                if (b.getExtra(sizeKey) instanceof Long) {
                    sizeB = ((Long)b.getExtra(sizeKey));
                } else {
                    sizeB = b.length();
                }
                if (sizeA == sizeB) {
                    return this.compareText(nameA, nameB);
                }
                if (sizeA > sizeB) {
                    return this.direction;
                }
                return this.direction * -1;
            }
            // For mixed pairs the directory always comes first, whatever the direction.
            if (!aIsDir && bIsDir) {
                return 1;
            }
            return -1;
        }
    }

    /**
     * Turns on media size display and installs a binder that feeds each row's dir_stat_count extra
     * into updateHolder.
     */
    public DiskUsageViewWrapper(Context context) {
        super(context);
        listAdapter.setShowMediaFilesSize(true);
        setBindCallback(new ViewBinder.Callback() {
            @Override
            public void bind(BaseViewHolder baseViewHolder, Object obj) {
                bindFile((FileViewHolder) baseViewHolder, (BaseFile) obj);
            }

            public void bindFile(FileViewHolder fileViewHolder, BaseFile baseFile) {
                FileStats fileStats = (FileStats) baseFile.getExtra("dir_stat_count");
                updateHolder(fileViewHolder, fileStats, baseFile);
            }
        });
    }

    /**
     * Re-links the cached stats of the given directory paths under a parent's children, holding
     * that children list's lock; paths missing from statCache are skipped.
     */
    private void addChildStats(FileStats parentStats, List childPaths) {
        if (parentStats != null) {
            synchronized (parentStats.children) {
                Iterator it = childPaths.iterator();
                while (it.hasNext()) {
                    FileStats childStats = (FileStats) this.statCache.get((String) it.next());
                    if (childStats != null) {
                        parentStats.children.add(childStats);
                    }
                }
            }
        }
    }

    /**
     * Applies delta to a node and then, one parent path at a time, to each cached ancestor,
     * stopping at the first parent not in statCache. For example, a delta on /a/b/c also reaches
     * /a/b and /a if they are cached.
     */
    private void addStatsToAncestors(FileStats ancestor, FileStats delta) {
        if (ancestor != null) {
            FileStats.add(ancestor, delta, true);
            addStatsToAncestors((FileStats) this.statCache.get(PathUtil.normalizePath(PathUtil.getParentPath(ancestor.key))), delta);
        }
    }

    /**
     * Drops every child node whose key is among the given paths, holding the children list's lock
     * while it iterates.
     */
    private void removeChildStats(FileStats parentStats, List childPaths) {
        if (parentStats != null) {
            synchronized (parentStats.children) {
                Iterator it = parentStats.children.iterator();
                while (it.hasNext()) {
                    if (childPaths.contains(((FileStats) it.next()).key)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Linear search by exact key; returns null when no node matches, which later shows as N/A.
     */
    private FileStats findStatByPath(String path, List stats) {
        Iterator it = stats.iterator();
        while (it.hasNext()) {
            FileStats fileStats = (FileStats) it.next();
            if (fileStats.key.equals(path)) {
                return fileStats;
            }
        }
        return null;
    }

    /**
     * Mirror of addStatsToAncestors: takes delta off the node and every cached ancestor above it.
     */
    private void subtractStatsFromAncestors(FileStats ancestor, FileStats delta) {
        if (ancestor != null) {
            FileStats.subtract(ancestor, delta, true);
            subtractStatsFromAncestors((FileStats) this.statCache.get(PathUtil.normalizePath(PathUtil.getParentPath(ancestor.key))), delta);
        }
    }

    /**
     * Fills a row's size bar and text: a directory without stats shows N/A, and otherwise the bar
     * is scaled to 10000 steps. For example, a length of 250 against a total of 1000 gives a
     * fraction of 0.25 and progress 2500.
     */
    private void updateHolder(FileViewHolder fileViewHolder, FileStats fileStats, BaseFile baseFile) {
        fileViewHolder.sizeText.setVisibility(View.VISIBLE);
        if (baseFile.isDir() && fileStats == null) {
            fileViewHolder.progressBar.setVisibility(View.INVISIBLE);
            fileViewHolder.sizeText.setText("N/A");
            if (fileViewHolder instanceof FileDetailViewHolder) {
                FileDetailViewHolder detailHolder = (FileDetailViewHolder) fileViewHolder;
                detailHolder.countText.setText("N/A");
                detailHolder.sizeDetailText.setText("N/A");
                return;
            }
            return;
        }
        long length;
        if (baseFile.isDir()) {
            length = fileStats.totalSize;
        } else {
            length = baseFile.length();
        }
        fileViewHolder.progressBar.setVisibility(View.VISIBLE);
        fileViewHolder.progressBar.setMax(10000);
        // attachStats puts this extra on every child, so the row reads the shared disk-space array
        // directly.
        long total = ((long[]) baseFile.getExtra("dir_stat_dus"))[1];
        if (AndroidVersion.getSdkInt() >= 30) {
            total = this.totalSize;
        }
        float fraction = ((float) length) / ((float) total);
        fileViewHolder.progressBar.setProgress((int) (10000.0f * fraction));
        fileViewHolder.sizeText.setText(CacheCleaner.formatPercent(length, total));
        if (fileViewHolder instanceof FileDetailViewHolder) {
            String counts = null;
            if (baseFile.isDir()) {
                // Detail rows show "files|dirs" counts for directories; for files the count text
                // is set to null.
                counts = fileStats.fileCount + "|" + fileStats.dirCount;
            }
            FileDetailViewHolder detailHolder = (FileDetailViewHolder) fileViewHolder;
            detailHolder.countText.setText(counts);
            detailHolder.sizeDetailText.setText(CacheCleaner.formatSize(length));
        }
    }

    @Override
    protected FileSorter createSorter() {
        FileSorter sorter = super.createSorter();
        if (sorter instanceof DirSorter) {
            ((DirSorter) sorter).setDirsFirst(false);
        }
        return sorter;
    }

    @Override
    public boolean cancelTasks() {
        synchronized (this.runningTasks) {

            Iterator it = this.runningTasks.iterator();
            boolean taskstopped = false;
            while (it.hasNext()) {
                ScanTask task = (ScanTask) it.next();
                if (task.getTaskStatus() == 1) {
                    task.stop();
                    taskstopped = true;
                }
            }

            this.runningTasks.clear();
            if (taskstopped) {
                return true;
            }
        }
        return super.cancelTasks();
    }

    @Override
    public void navigateTo(String path) {
        if (this.lastListed.get(path) != null) {
            openFolder((BaseFile) this.lastListed.get(path));
        } else {
            super.navigateTo(path);
        }
    }

    @Override
    public void onMoveOrCopy(int code, FileOptions options) {

        if (code == 106 || code == 105) {
            try {
                String parentPath = options.getString("parent_path", null);
                BaseFile dest = (BaseFile) options.get("copy_move_dest");
                List sources = (List) options.get("copy_move_src");

                // Builds one delta: each directory adds its whole stats tree and its path, each
                // file adds its captured size under its type bucket plus one to fileCount.
                FileStats srcStatCount = new FileStats();
                List sourcePaths = new ArrayList();
                Iterator<BaseFile> it = sources.iterator();
                while (it.hasNext()) {
                    BaseFile file = it.next();

                    if (file.isDir()) {
                        FileStats.add(srcStatCount, (FileStats) file.getExtra("dir_stat_count"), true);
                        sourcePaths.add(file.getPath());
                    } else {
                        FileStats.addByType(srcStatCount, FileTypes.getType(file.getAbsolutePath()), (Long) file.getExtra(sizeKey));
                        // Relies on the S extra set by attachStats.
                        srcStatCount.totalSize += (long)file.getExtra(sizeKey);
                        srcStatCount.fileCount++;
                    }
                }

                // The destination is looked up by path; if it was never scanned, only the source
                // side changes.
                FileStats dstStatCount = (FileStats) this.statCache.get(dest.getPath());
                if (dstStatCount != null) {
                    addStatsToAncestors(dstStatCount, srcStatCount);
                    addChildStats(dstStatCount, sourcePaths);
                }

                if (code == 106) {
                    subtractStatsFromAncestors((FileStats)statCache.get(parentPath), srcStatCount);
                    removeChildStats((FileStats)statCache.get(parentPath), sourcePaths);

                }

                // The elements are written in place because every entry's dir_stat_dus extra
                // refers to this same array; replacing the array would leave the rows reading
                // stale values.
                long[] dus = CacheCleaner.getDiskSpace(new File(PathUtil.getRootPath(getCurrentPath())));
                this.diskSpace[0] = dus[0];
                this.diskSpace[1] = dus[1];
            } catch (Exception e) {
                Logger.error("DiskUsageViewWrapper", "onMove/onCopy", e);
            }
        }
        super.onMoveOrCopy(code, options);
    }

    @Override
    public void onDeleted(String parentPath, List deletedFiles) {
        try {
            FileStats statCount = new FileStats();
            List sourcePaths = new ArrayList();
            Iterator it = deletedFiles.iterator();
            while (it.hasNext()) {
                BaseFile baseFile = (BaseFile) it.next();

                if (baseFile.isDir()) {
                    FileStats.add(statCount, (FileStats) baseFile.getExtra("dir_stat_count"), true);
                    sourcePaths.add(baseFile.getPath());
                } else {
                    FileStats.addByType(statCount, FileTypes.getType(baseFile.getAbsolutePath()), (Long) baseFile.getExtra(sizeKey));
                    statCount.totalSize += (long)baseFile.getExtra(sizeKey);
                    statCount.fileCount++;
                }
            }

            // The root total drops only when the parent folder is in the cache, so deletions
            // outside a scanned tree leave the denominator unchanged.
            if (statCache.get(parentPath) != null) {
                this.totalSize -= statCount.totalSize;
            }
            subtractStatsFromAncestors((FileStats) statCache.get(parentPath), statCount);
            removeChildStats((FileStats) statCache.get(parentPath), sourcePaths);
            long[] dus = CacheCleaner.getDiskSpace(new File(PathUtil.getRootPath(getCurrentPath())));
            this.diskSpace[0] = dus[0];
            this.diskSpace[1] = dus[1];
        } catch (Exception e) {
            Logger.error("DiskUsageViewWrapper", "onDeleted()", e);
        }
        super.onDeleted(parentPath, deletedFiles);
    }

    @Override
    protected void loadFiles(String path, FileItem folder, List currentFileList, boolean refresh) {
        attachStats(path, (BaseFile) folder, currentFileList, refresh);
    }

    /**
     * Gets the folder's stats in this order: the stats extra on the folder, then statCache, then a
     * fresh scan. It then tags the children and passes the listing to the parent loader.
     */
    protected void attachStats(String path, BaseFile folder, List children, boolean isRefresh) {
        FileStats dirStat = (FileStats) folder.getExtra("dir_stat_count");
        if (dirStat != null) {
            // The stored array is the same object the children already refer to, so in-place
            // updates stay visible to them.
            this.diskSpace = (long[]) folder.getExtra("dir_stat_dus");
        } else {
            this.diskSpace = CacheCleaner.getDiskSpace(new File(path));
            // A cache hit reuses the node but does not tag the folder itself.
            if (this.statCache.containsKey(path)) {
                dirStat = (FileStats) this.statCache.get(path);
            } else {
                List fileList = new ArrayList();
                fileList.add(folder);

                // Anonymous subclass that only supplies the dialog title and forbids hiding the
                // task.
                MultiCountTask task = new MultiCountTask(fileList) {
                    @Override
                    public String getRunningTitle() {
                        return ResourceHelper.getString(R.string.disk_usage);
                    }

                    @Override
                    public boolean supportHide() {
                        return false;
                    }
                };

                task.setCountByType(true);

                // The dialog is built on App.handler while the scan runs here. pd.show receives
                // false for virtual paths.
                App.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog pd = new ProgressDialog(context, task, MenuHelper.createHost(getAnchorView())) {
                            @Override
                            public void onDismiss(boolean finished) {
                                super.onDismiss(finished);
                                ViewUtils.refresh();
                            }

                            @Override
                            protected void onProgress(com.galnono.android.task.Task running) {
                                ScanTask sizeTask = (ScanTask) running;
                                // Progress is skipped when the disk total is not positive, and the
                                // counted size is capped at it. For example, a total of 1000 and a
                                // count of 1200 show as 1000/1000.
                                long diskTotal = DiskUsageViewWrapper.this.diskSpace[0];
                                if (diskTotal <= 0) {
                                    return;
                                }
                                long counted = sizeTask.countedSize;
                                if (counted > diskTotal) {
                                    counted = diskTotal;
                                }
                                updateProgress(counted, diskTotal, true, running.statusText, -1L, -1L, running.statusDetail);
                            }
                        };
                        pd.setAutoDismiss(true);
                        pd.show(!PathUtil.isVirtualPath(path));
                    }

                });
                // The task is listed only while start runs, which lets cancelTasks stop it
                // meanwhile.
                synchronized ( runningTasks) {
                    runningTasks.add(task);
                }
                task.start(false, false);
                synchronized ( runningTasks) {
                    runningTasks.remove(task);
                }


                // On failure the method returns early, so the children get no extras and the
                // parent loader is not called. The posted runnable dismisses the listener only
                // when cancelTasks stopped nothing.
                if (!task.isSucceed()) {
                    App.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(cancelTasks()) return;
                            if (listener != null) {
                                listener.dismiss();
                                listener = null;
                            }
                        }
                    });
                    return;
                }

                // Stores the root total, flattens the tree into the cache and tags the folder, so
                // the next visit takes the first branch.
                dirStat = task.getResult();
                this.totalSize = dirStat.totalSize;
                FileStats.collectInto(this.statCache, dirStat);
                folder.putExtra("dir_stat_count", dirStat);
                folder.putExtra("dir_stat_dus", this.diskSpace);
            }
        }

        // Tags each child. A directory gets its node from dirStat's direct children, or null if
        // none matches; a file gets its current length. All children share the disk array and the
        // parent folder.
        Iterator it = children.iterator();
        while (it.hasNext()) {
            BaseFile child = (BaseFile) it.next();
            if (child.isDir()) {
                child.putExtra("dir_stat_count", findStatByPath(child.getPath(), dirStat.children));
            } else {
                child.putExtra(sizeKey, child.length());
            }
            child.putExtra("dir_stat_dus", this.diskSpace);
            child.putExtra(parentKey, folder);
        }

        // Remembers the folder for navigateTo before handing the listing to the parent class.
        this.lastListed.put(path, folder);
        super.loadFiles(path, folder, children, isRefresh);
    }

    public void setListener(PluginListener pluginListener) {
        this.listener = pluginListener;
    }

    @Override
    public void setSorter(SortComparator sortComparator, boolean reverse) {
        // Only a DefaultSorter is swapped; any other comparator passes through unchanged.
        super.setSorter(sortComparator instanceof DefaultSorter ? new DiskUsageComparator(sortComparator.isDescending()) : sortComparator, reverse);
    }
}
