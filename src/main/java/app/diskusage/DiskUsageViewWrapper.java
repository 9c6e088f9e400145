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
    static String parentKey = "P";
    static String sizeKey = "S";
    private HashMap lastListed = new HashMap();
    private long[] diskSpace;
    private HashMap statCache = new HashMap();
    private ArrayList runningTasks = new ArrayList();
    private long totalSize = 0;

    private PluginListener listener;

    public class DiskUsageComparator extends SortComparator {

        public DiskUsageComparator(boolean z8) {
            super(z8);
        }

        @Override
        public SortKeyProvider getSortKeyProvider() {
            return null;
        }

        @Override
        public int compare(Object obj, Object obj2) {
            BaseFile baseFile = (BaseFile)obj;
            BaseFile baseFile2 = (BaseFile)obj2;
            return this.compareItems(baseFile, baseFile2);
        }

        /**
         * Directories always come before files whatever the direction. Two directories compare by
         * scanned total size, two files by the size cached under sizeKey (or the live length when
         * it is absent). Equal sizes fall back to the name, so the order stays stable.
         */
        public int compareItems(BaseFile baseFile, BaseFile baseFile2) {
            String string = this.getSortName(baseFile);
            String string2 = this.getSortName(baseFile2);
            boolean bl = baseFile.isDir();
            boolean bl2 = baseFile2.isDir();
            if (bl && bl2) {
                FileStats s1 = (FileStats)baseFile.getExtra("dir_stat_count"), s2 = (FileStats)baseFile2.getExtra("dir_stat_count");
                long l = s1 == null ? -1 : s1.totalSize, l2 = s2 == null ? -1 : s2.totalSize;
                if (l == l2) {
                    return this.compareNames(string, string2, 1);
                }
                int n = this.direction;
                if (l > l2) {
                    return n;
                }
                return n * -1;
            }
            if (!bl && !bl2) {
                long l;
                long l3;
                if (baseFile.getExtra(sizeKey) instanceof Long) {
                    l3 = ((Long)baseFile.getExtra(sizeKey));
                } else {
                    l3 = baseFile.length();
                }
                if (baseFile2.getExtra(sizeKey) instanceof Long) {
                    l = ((Long)baseFile2.getExtra(sizeKey));
                } else {
                    l = baseFile2.length();
                }
                if (l3 == l) {
                    return this.compareText(string, string2);
                }
                int n = this.direction;
                if (l3 > l) {
                    return n;
                }
                return n * -1;
            }
            if (!bl && bl2) {
                return 1;
            }
            return -1;
        }
    }

    /**
     * Media file sizes are shown in the list, and every row is bound through updateHolder so it
     * shows its share of the total instead of a plain size.
     */
    public DiskUsageViewWrapper(Context context) {
        super(context);
        listAdapter.setShowMediaFilesSize(true);
        setBindCallback(new ViewBinder.Callback() { // from class: app.diskusage.DiskUsageViewWrapper.1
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
     * Paths with no cached stats are skipped. The lock guards the shared children list.
     */
    private void addChildStats(FileStats fileStats, List list) {
        if (fileStats != null) {
            synchronized (fileStats.children) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    FileStats fileStats2 = (FileStats) this.statCache.get((String) it.next());
                    if (fileStats2 != null) {
                        fileStats.children.add(fileStats2);
                    }
                }
            }
        }
    }

    /**
     * Walks up parent paths through statCache, adding the delta at each level until a parent is
     * not cached. This keeps every ancestor total consistent.
     */
    private void addStatsToAncestors(FileStats fileStats, FileStats fileStats2) {
        if (fileStats != null) {
            FileStats.add(fileStats, fileStats2, true);
            addStatsToAncestors((FileStats) this.statCache.get(PathUtil.normalizePath(PathUtil.getParentPath(fileStats.key))), fileStats2);
        }
    }

    /**
     * Removal goes through the iterator, matching on each child's key, so the list can change
     * while it is walked.
     */
    private void removeChildStats(FileStats fileStats, List list) {
        if (fileStats != null) {
            synchronized (fileStats.children) {
                Iterator it = fileStats.children.iterator();
                while (it.hasNext()) {
                    if (list.contains(((FileStats) it.next()).key)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Exact key match only; returns null when nothing matches.
     */
    private FileStats findStatByPath(String str, List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            FileStats fileStats = (FileStats) it.next();
            if (fileStats.key.equals(str)) {
                return fileStats;
            }
        }
        return null;
    }

    /**
     * Mirror of addStatsToAncestors: removes the delta from each cached ancestor up the chain.
     */
    private void subtractStatsFromAncestors(FileStats fileStats, FileStats fileStats2) {
        if (fileStats != null) {
            FileStats.subtract(fileStats, fileStats2, true);
            subtractStatsFromAncestors((FileStats) this.statCache.get(PathUtil.normalizePath(PathUtil.getParentPath(fileStats.key))), fileStats2);
        }
    }

    private void updateHolder(FileViewHolder fileViewHolder, FileStats fileStats, BaseFile baseFile) {
        fileViewHolder.sizeText.setVisibility(View.VISIBLE);
        // A directory with no stats, because it was unscanned or not found, shows "N/A" everywhere
        // and hides the bar.
        if (baseFile.isDir() && fileStats == null) {
            fileViewHolder.progressBar.setVisibility(View.INVISIBLE);
            fileViewHolder.sizeText.setText("N/A");
            if (fileViewHolder instanceof FileDetailViewHolder) {
                FileDetailViewHolder fileDetailViewHolder = (FileDetailViewHolder) fileViewHolder;
                fileDetailViewHolder.countText.setText("N/A");
                fileDetailViewHolder.sizeDetailText.setText("N/A");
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
        // With a maximum of 10000 the bar has 0.01% steps. For example, 250 of 1000 bytes gives
        // 0.25, which sets progress to 2500.
        fileViewHolder.progressBar.setVisibility(View.VISIBLE);
        fileViewHolder.progressBar.setMax(10000);
        // By default the total is the second entry of the disk-space array. From SDK 30 on, the
        // size of the scanned tree is used instead.
        long total = ((long[]) baseFile.getExtra("dir_stat_dus"))[1];
        if (AndroidVersion.getSdkInt() >= 30) {
            total = this.totalSize;
        }
        float f = ((float) length) / ((float) total);
        fileViewHolder.progressBar.setProgress((int) (10000.0f * f));
        fileViewHolder.sizeText.setText(CacheCleaner.formatPercent(length, total));
        if (fileViewHolder instanceof FileDetailViewHolder) {
            String str = null;
            if (baseFile.isDir()) {
                str = fileStats.fileCount + "|" + fileStats.dirCount;
            }
            FileDetailViewHolder fileDetailViewHolder2 = (FileDetailViewHolder) fileViewHolder;
            fileDetailViewHolder2.countText.setText(str);
            fileDetailViewHolder2.sizeDetailText.setText(CacheCleaner.formatSize(length));
        }
    }

    @Override
    protected FileSorter createSorter() {
        FileSorter fileSorterCreateSorter = super.createSorter();
        if (fileSorterCreateSorter instanceof DirSorter) {
            ((DirSorter) fileSorterCreateSorter).setDirsFirst(false);
        }
        return fileSorterCreateSorter;
    }

    @Override
    public boolean cancelTasks() {
        // Only tasks with status 1 are stopped, but the whole list is cleared. The base cancel
        // runs only when nothing here was stopped.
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
    public void navigateTo(String str) {
        if (this.lastListed.get(str) != null) {
            openFolder((BaseFile) this.lastListed.get(str));
        } else {
            super.navigateTo(str);
        }
    }

    @Override
    public void onMoveOrCopy(int n, FileOptions options) {

        if (n == 106 || n == 105) {
            try {
                String parentPath = options.getString("parent_path", null);
                BaseFile dest = (BaseFile) options.get("copy_move_dest");
                List sources = (List) options.get("copy_move_src");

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
                        srcStatCount.totalSize += (long)file.getExtra(sizeKey);
                        srcStatCount.fileCount++;
                    }
                }

                // Destination totals change only when the destination has been scanned and cached.
                FileStats dstStatCount = (FileStats) this.statCache.get(dest.getPath());
                if (dstStatCount != null) {
                    addStatsToAncestors(dstStatCount, srcStatCount);
                    addChildStats(dstStatCount, sourcePaths);
                }

                // Only for 106 are the sources also taken out of their old parent's totals and
                // children.
                if (n == 106) {
                    subtractStatsFromAncestors((FileStats)statCache.get(parentPath), srcStatCount);
                    removeChildStats((FileStats)statCache.get(parentPath), sourcePaths);

                }

                long[] dus = CacheCleaner.getDiskSpace(new File(PathUtil.getRootPath(getCurrentPath())));
                // The values are written into the existing array, not a new one, because every
                // listed child holds this same array under "dir_stat_dus".
                this.diskSpace[0] = dus[0];
                this.diskSpace[1] = dus[1];
            } catch (Exception e) {
                Logger.error("DiskUsageViewWrapper", "onMove/onCopy", e);
            }
        }
        super.onMoveOrCopy(n, options);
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
     * Stats for a folder come from three places, cheapest first: those already attached to the
     * folder, the cache filled by an earlier scan, or a fresh recursive count of the whole tree.
     * Only the last one sets totalSize.
     */
    protected void attachStats(String path, BaseFile folderStat, List children, boolean isRefresh) {
        FileStats dirStat = (FileStats) folderStat.getExtra("dir_stat_count");
        if (dirStat != null) {
            this.diskSpace = (long[]) folderStat.getExtra("dir_stat_dus");
        } else {
            this.diskSpace = CacheCleaner.getDiskSpace(new File(path));
            if (this.statCache.containsKey(path)) {
                dirStat = (FileStats) this.statCache.get(path);
            } else {
                List fileList = new ArrayList();
                fileList.add(folderStat);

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

                App.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog pd = new ProgressDialog(context, task, MenuHelper.createHost(getAnchorView())) {
                            @Override
                            public void onDismiss(boolean z) {
                                super.onDismiss(z);
                                ViewUtils.refresh();
                            }

                            @Override
                            protected void onProgress(com.galnono.android.task.Task running) {
                                ScanTask sizeTask = (ScanTask) running;
                                long l1 = DiskUsageViewWrapper.this.diskSpace[0];
                                // No progress is reported until the first disk-space value is
                                // positive. The counted size is capped at that value, so the bar
                                // never passes 100%.
                                if (l1 <= 0) {
                                    return;
                                }
                                long t = sizeTask.countedSize;
                                if (t > l1) {
                                    t = l1;
                                }
                                updateProgress(t, l1, true, running.statusText, -1L, -1L, running.statusDetail);
                            }
                        };
                        pd.setAutoDismiss(true);
                        pd.show(!PathUtil.isVirtualPath(path));
                    }

                });
                // Registering the task lets cancelTasks stop it while the count runs. It is
                // unregistered as soon as start returns, because the result is read straight
                // after.
                synchronized ( runningTasks) {
                    runningTasks.add(task);
                }
                task.start(false, false);
                synchronized ( runningTasks) {
                    runningTasks.remove(task);
                }


                // On failure the UI thread first tries to cancel remaining tasks. The listener is
                // dismissed only when nothing was stopped, and it is cleared so it fires at most
                // once.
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

                dirStat = task.getResult();
                this.totalSize = dirStat.totalSize;
                FileStats.collectInto(this.statCache, dirStat);
                folderStat.putExtra("dir_stat_count", dirStat);
                folderStat.putExtra("dir_stat_dus", this.diskSpace);
            }
        }

        // A directory gets its matching child stats, or null if the scan has none for it, which
        // makes it show "N/A". A file keeps its length from listing time, so later sorting and
        // move/delete accounting use that size. Every child shares the same disk-space array and
        // points back to its folder.
        Iterator it = children.iterator();
        while (it.hasNext()) {
            BaseFile child = (BaseFile) it.next();
            if (child.isDir()) {
                child.putExtra("dir_stat_count", findStatByPath(child.getPath(), dirStat.children));
            } else {
                child.putExtra(sizeKey, child.length());
            }
            child.putExtra("dir_stat_dus", this.diskSpace);
            child.putExtra(parentKey, folderStat);
        }

        // navigateTo reuses this folder object, so a return visit keeps its attached stats instead
        // of starting a new scan.
        this.lastListed.put(path, folderStat);
        super.loadFiles(path, folderStat, children, isRefresh);
    }

    public void setListener(PluginListener pluginListener) {
        this.listener = pluginListener;
    }

    @Override
    public void setSorter(SortComparator sortComparator, boolean reverse) {
        super.setSorter(sortComparator instanceof DefaultSorter ? new DiskUsageComparator(sortComparator.isDescending()) : sortComparator, reverse);
    }
}
