/*
 * Walks one or more root files and directories and adds up counts and sizes into a tree of
 * FileStats nodes, mirroring the totals into a shared PluginItem used for progress. Each root
 * becomes a node on both the items list and the pending stack. task() repeatedly peeks the stack,
 * lists a directory, feeds each child to scanEntry and pushes deferred subdirectories, so they
 * finish before their parent is popped. Callers update a node's own counts directly and then call
 * updateCounters, which adds the same amounts to every ancestor and to the progress totals.
 * getResult returns the single root's stats or a sum over all roots.
 */
package app.filetask;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.files.CacheCleaner;
import app.files.AndroidVersion;
import app.files.FileOptions;
import app.files.FileTypes;
import app.files.Logger;
import app.files.PathUtils2;

import app.storage.StorageAccess;

import app.vfs.BaseFile;
import app.vfs.HttpOpenableFile;

import app.progress.PluginItem;

import com.galnono.android.App;
import com.galnono.android.task.Task;

public class ScanTask extends Task {
    private static final String LOG_TAG = "l";
    protected List<BaseFile> roots;

    protected boolean includeLinks;
    protected boolean countByType;
    protected List<FileStats> items;
    /**
     * Depth-first work stack; a node stays on it until marked done and is popped on a later pass.
     */
    private Stack<FileStats> pending;
    /**
     * With deferral, subdirectories become child nodes and are walked; without it they are counted
     * but never entered.
     */
    private boolean deferSubdirs;
    protected long blockSize;
    protected boolean useBlockSize;
    private volatile boolean cancelled;
    private PluginItem progress;
    // bytes counted so far, read by the disk-usage view while the count runs
    public volatile long countedSize = 0;
    public ScanTask(List<BaseFile> files) {
        this(files, true, false);
    }

    /**
     * The root nodes' checked flag takes includeLinks, which turns on the link and mount-point
     * checks for them. On a special filesystem, block-aligned sizes are also tallied, using the
     * block size of the first root.
     */
    public ScanTask(List<BaseFile> files, boolean deferSubdirs, boolean includeLinks) {
        super(App.taskContext);
        this.deferSubdirs = true;
        this.includeLinks = false;
        this.countByType = false;
        this.items = new ArrayList<>();
        this.pending = new Stack<>();
        this.blockSize = 0;
        this.useBlockSize = false;
        this.cancelled = false;
        this.progress = new PluginItem();
        setPriority(4);
        this.roots = files;
        this.includeLinks = includeLinks;
        this.deferSubdirs = deferSubdirs;
        for (BaseFile file : files) {
            FileStats item = new FileStats();
            item.key = file.getPath();
            item.file = file;
            item.checked = this.includeLinks;
            this.items.add(item);
            this.pending.push(item);
        }
        if (files.size() > 0 && PathUtils2.isSpecialFs(files.get(0).getAbsolutePath())) {
            this.useBlockSize = true;
            this.blockSize = CacheCleaner.getBlockSize(files.get(0).getAbsolutePath());
        }
    }

    /**
     * Any type that is not audio, image or video falls into the other bucket.
     */
    private void addToCategory(PluginItem pi, int fileType, long size) {
        if (FileTypes.isAudio(fileType)) {
            pi.audioSize += size;
            pi.audioCount++;
        } else if (FileTypes.isImage(fileType)) {
            pi.imageSize += size;
            pi.imageCount++;
        } else if (FileTypes.isVideo(fileType)) {
            pi.videoSize += size;
            pi.videoCount++;
        } else {
            pi.otherSize += size;
            pi.otherCount++;
        }
    }

    /**
     * The entry is counted into parent before updateCounters, which starts at the parent's parent,
     * so each amount lands once per level. Errors for one entry are printed and swallowed, so a
     * single unreadable entry does not abort the scan.
     */
    void scanEntry(FileStats parent, BaseFile item, boolean inheritLinkCheck) {
        try {
            this.progress.currentPath = item.getAbsolutePath();
            if (item.isDir()) {
                // Deferred directories inherit the parent's link-check flag and count themselves
                // later when popped.
                if (this.deferSubdirs) {
                    FileStats st = new FileStats();
                    st.key = item.getAbsolutePath();
                    st.parent = parent;
                    st.file = item;
                    st.checked = inheritLinkCheck;
                    parent.children.add(st);
                } else {
                    parent.dirCount++;
                    updateCounters(parent, true, 0, 0);
                }
                return;
            }
            parent.fileCount++;
            long len = item.length();
            parent.totalSize += len;
            if (this.useBlockSize) {
                parent.ownSize += CacheCleaner.alignToBlock(len, this.blockSize);
            }
            int fileType = FileTypes.getType(item.getAbsolutePath());
            if (this.countByType) {
                FileStats.addByType(parent, fileType, len);
            }
            updateCounters(parent, false, len, fileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null with no roots; a single root's node is returned as it is; several roots are summed into
     * a new FileStats.
     */
    public FileStats getResult() {
        if (this.items.size() == 0) {
            return null;
        }
        if (this.items.size() == 1) {
            return this.items.get(0);
        }
        FileStats result = new FileStats();
        for (FileStats item : this.items) {
            FileStats.add(result, item, this.useBlockSize);
        }
        return result;
    }

    public void setCountByType(boolean countByType) {
        this.countByType = countByType;
    }

    /**
     * Starts at item.parent because the caller has already updated item itself. Example: root /a
     * with b deferred, and a 4 KB file in b: scanEntry adds 4 KB to b, this loop adds it to a and
     * stops at the root's null parent, and the progress totals grow by 4 KB once.
     */
    protected void updateCounters(FileStats item, boolean isDirItem, long len, int fileType) {
        FileStats ancestor = item.parent;
        long blk = 0;
        if (this.useBlockSize) {
            blk = CacheCleaner.alignToBlock(len, this.blockSize);
        }
        while (ancestor != null) {
            if (isDirItem) {
                ancestor.dirCount++;
            } else {
                ancestor.fileCount++;
                ancestor.totalSize += len;
                if (this.useBlockSize) {
                    ancestor.ownSize += blk;
                }
                if (this.countByType) {
                    FileStats.addByType(ancestor, fileType, len);
                }
            }
            ancestor = ancestor.parent;
        }
        PluginItem pi = this.progress;
        pi.entryCount++;
        pi.totalSize += len;
        countedSize += len;
        if (this.useBlockSize) {
            pi.blockSizeTotal += blk;
        }
        if (isDirItem) {
            pi.dirCount = (int) (pi.dirCount + 1);
        } else {
            pi.fileCount = (int) (pi.fileCount + 1);
            if (this.countByType) {
                addToCategory(this.progress, fileType, len);
            }
        }
        // Progress is reported for every counted entry, without throttling.
        onProgress(this.progress);
    }

    @Override
    public int getTaskType() {
        return 5;
    }

    @Override
    protected boolean onPause() {
        return false;
    }

    @Override
    protected boolean onResume() {
        return false;
    }

    @Override
    protected void onStop() {
        // Checked at the top of each stack pass, so a stop takes effect before the next node.
        this.cancelled = true;
    }

    @Override
    public boolean task() {
        long startTime = System.currentTimeMillis();
        this.cancelled = false;
        List<String> includes = new ArrayList<>();
        // Copy of the ignored-dirs list, used to let each listed link target be walked once. A
        // link whose target is absent is skipped; one whose target is present is walked and the
        // target removed, so a second link to it is skipped.
        includes.addAll(PathUtils2.getIgnoredDirs());
        while (this.pending.size() > 0) {
            if (this.cancelled) {
                return false;
            }
            FileStats curItem = this.pending.peek();
            if (curItem.done) {
                this.pending.pop();
            } else {
                boolean inheritLinkCheck = curItem.checked;
                // A root that is a plain file is counted as one file and marked done.
                if (!curItem.file.isDir()) {
                    curItem.done = true;
                    curItem.fileCount++;
                    long len = curItem.file.length();
                    curItem.totalSize += len;
                    if (this.useBlockSize) {
                        curItem.ownSize += CacheCleaner.alignToBlock(len, this.blockSize);
                    }
                    int fileType = FileTypes.getType(curItem.file.getAbsolutePath());
                    if (this.countByType) {
                        FileStats.addByType(curItem, fileType, len);
                    }
                    updateCounters(curItem, false, len, fileType);
                } else {
                    if (inheritLinkCheck) {
                        String linkedPath = PathUtils2.resolveLink(curItem.file.getAbsolutePath());
                        if (linkedPath != null) {
                            if (!includes.contains(linkedPath)) {
                                this.pending.pop();
                                continue;
                            }
                            includes.remove(linkedPath);
                            inheritLinkCheck = false;
                        } else if (PathUtils2.findMountPoint(curItem.file.getAbsolutePath()) != null) {
                            inheritLinkCheck = false;
                        }
                    }
                    // Each directory counts itself, so a folder holding two files reports dirCount
                    // 1 and fileCount 2.
                    curItem.dirCount++;
                    updateCounters(curItem, true, 0, 0);
                    List<BaseFile> fileList;
                    try {
                        boolean dir = curItem.file.isDir();
                        fileList = null;
                        // A directory that is a link is listed only when it is one of the roots.
                        if (dir && (!curItem.file.isLink() || this.roots.contains(curItem.file))) {
                            FileOptions options = new FileOptions();
                            if (curItem.file instanceof HttpOpenableFile) {
                                options.put("byCountTask", Boolean.TRUE);
                            }
                            if (!AndroidVersion.isLegacyStorage() || !PathUtils2.isExcludedPath(curItem.file.getAbsolutePath())) {
                                // On SDK 30 and above, a slow path without a storage grant is
                                // marked done without listing; it has already been counted as a
                                // directory.
                                if (AndroidVersion.getSdkInt() >= 30 && PathUtils2.isSlowPath(curItem.key) && !StorageAccess.isGranted(curItem.key)) {
                                    curItem.done = true;
                                    continue;
                                }
                                fileList = curItem.file.list(null, options);
                                for (BaseFile f : fileList) {
                                    scanEntry(curItem, f, inheritLinkCheck);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any listing error fails the whole scan.
                        return false;
                    }
                    if (fileList == null) {
                        curItem.done = true;
                    } else {
                        // Children go on top of their parent, which stays on the stack, so they
                        // are processed first and the parent is popped later as done.
                        for (FileStats child : curItem.children) {
                            this.pending.push(child);
                        }
                        curItem.done = true;
                    }
                }
            }
        }
        Logger.debug(LOG_TAG, "#############counter task " + (System.currentTimeMillis() - startTime));
        return true;
    }
}
