/*
 * Copies one or more source files or directory trees into a destination directory as a background
 * Task, reporting item counts, byte progress and a sampled transfer speed. The constructors turn
 * each source into a FileEntry with its full target path. task() creates the destination, rejects
 * any target inside its own source, may start a size scan, and then hands entries one at a time to
 * copyEntry. copyEntry walks each tree breadth-first, settles conflicts through replaceDecider and
 * streams file bytes through one shared buffer. progressInfo is the shared state: copyEntry writes
 * it, the size scan fills its totals and SpeedTracker reads it every second on the main handler,
 * while media paths collected during copying are scanned after execution.
 */
package app.filetask;

import android.content.Context;
import android.os.Handler;

import com.galnono.android.App;
import com.galnono.android.file.fv.netdisk.baidu.BaiduHelper;
import com.galnono.android.task.Task;
import com.galnono.android.task.TaskResult;
import com.galnono.android.task.TaskStatusListener;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ui.dialog.ProgressDialog;

import app.files.FileOpSession;
import app.files.ResourceHelper;
import app.files.AndroidVersion;
import app.files.PathUtils2;
import app.files.FileOptions;
import app.files.StreamUtils;

import app.vfs.BaseFile;
import app.vfs.StorageException;
import app.vfs.StorageIoException;
import app.vfs.NetdiskFile;

import menu.TaskContext;

import media.MediaScanner;
import media.MediaScanFallback;
import media.MediaScanException;

import mediastore.MediaStoreHelper;

import galnono.backup.FileActions;

import app.progress.ProgressState;


import actions.ArchiveListCommand;

import com.galnono.android.galnono.fvfile.R;

public class FileCopyTask extends Task {
    /**
     * Top-level entries still waiting; task() removes each from the front before copying it, so a
     * failed entry is already gone from this list.
     */
    protected ArrayList<FileEntry> items = new ArrayList<>();
    /**
     * Raised only through incrementProcessed, which is called for skipped items and for items
     * whose source and target are the same path.
     */
    protected int processedCount = 0;
    /**
     * When true and both totals are still -1, task() starts a ScanTask before copying.
     */
    protected boolean calcSizeFirst = true;
    /**
     * Set by onStop and polled between entries, before each queued item and on every read of the
     * copy loop.
     */
    protected boolean stopped = false;
    protected ProgressState progressInfo = new ProgressState();

    // Asks the user how to handle targets that already exist
    protected ArchiveListCommand replaceDecider = new ArchiveListCommand();
    /**
     * The non-null sources as passed in, returned by getSourceFiles; copying itself works from
     * items.
     */
    protected List<BaseFile> sourceFiles = new ArrayList<>();
    /**
     * Target paths of copied media items, passed to MediaScanner after execution.
     */
    public List<String> modifiedPaths = new ArrayList<>();
    /**
     * Normalized local directories without a trailing slash that received files, passed along with
     * modifiedPaths to the scanner.
     */
    public Set<String> dirPaths = new HashSet<>();
    /**
     * Allocated in task() with getBufferSize, so getBuffer returns null before the task runs.
     */
    private byte[] buffer = null;
    private BaseFile destination;
    private ScanTask sizeTask = null;
    private Context mContext;
    protected boolean pauseEnable = true;

    /**
     * Computes a moving-average speed over the last ten one-second samples of doneSize growth and
     * reposts itself on the main handler until stopped.
     */
    private class SpeedTracker {
        private final int windowSize = 10;
        private final int intervalMs = 1000;
        /**
         * Circular window; each slot holds the bytes copied during one tick.
         */
        private long[] samples = new long[windowSize];
        private int tick = 0, index = 0;
        private long windowSum = 0;
        /**
         * doneSize as seen on the previous tick, so each tick's delta is the growth since then.
         */
        private Long lastBytes = 0L;
        private Handler handler = null;
        private boolean stopped = false;

        // Read the slot that was written `i` ticks ago (0 = most recent, i.e. current index)
        private long sampleAt(int i) {
            // Adding windowSize keeps the index non-negative, e.g. index 1 and i 3 give (1 - 3 +
            // 10) % 10 = 8.
            return samples[(index - i + windowSize) % windowSize];
        }

        private Runnable ticker = new Runnable() {
            @Override
            public void run() {
                // Counts every run, including runs made while no progress listener is attached.
                tick++;

                ProgressState info = getProgressInfo();
                if (hasProgressListener()) {
                    long delta = info.doneSize - lastBytes;
                    // Subtracting the slot about to be overwritten keeps windowSum equal to the
                    // sum of the window; if the slot held 500 and the new delta is 800, the sum
                    // grows by 300.
                    windowSum += delta - samples[index];
                    samples[index] = delta;
                    lastBytes = info.doneSize;

                    // Stalled: only check after the first few ticks to avoid early misfire
                    boolean stalled = delta == 0 && tick > 3
                            && sampleAt(1) == 0 && sampleAt(2) == 0 && sampleAt(3) == 0;

                    // Speed is forced to 0 once all bytes are done or after four zero deltas in a
                    // row (this tick plus the three before it).
                    if ((info.totalSize > 0 && info.doneSize >= info.totalSize) || stalled) {
                        info.speed = 0;
                    } else {
                        // Divides by the seconds actually sampled, up to ten; e.g. at tick 4 with
                        // windowSum 2,000,000 the speed is 2,000,000 / 4.0 = 500,000 bytes per
                        // second.
                        info.speed = (int) ((float) windowSum / (Math.min(tick, windowSize) * intervalMs / 1000.0));
                    }

                    info.rate = info.speed;
                    // remainingTime is in milliseconds: 1,000,000 bytes left at 500,000 bytes per
                    // second gives 2 * 1000 = 2000; with no rate it is 0 when done and -1
                    // otherwise.
                    if (info.rate > 0 && info.totalSize >= info.doneSize)
                        info.remainingTime = (info.totalSize - info.doneSize) / info.rate * 1000;
                    else if (info.totalSize == info.doneSize)
                        info.remainingTime = 0;
                    else
                        info.remainingTime = -1;

                    // Listeners are notified only while getTaskStatus() returns 1.
                    if (getTaskStatus() == 1)
                        FileCopyTask.this.onProgress(info);
                }
                // The index moves only after the slot is written, so the next tick overwrites the
                // oldest sample.
                index = tick % windowSize;
                if (handler != null && !stopped)
                    handler.postDelayed(ticker, intervalMs);
            }
        };

        public SpeedTracker() {
            Arrays.fill(samples, 0L);
            // The ticker runs on App.mainHandler; if that is null, start() schedules nothing and
            // no speed is ever reported.
            handler = App.mainHandler;
        }

        public void start() {
            if (handler != null)
                handler.postDelayed(ticker, intervalMs);
        }

        public void stop() {
            // The flag is set as well as removing callbacks so a tick that is already running does
            // not post itself again.
            stopped = true;
            if (handler != null) handler.removeCallbacks(ticker);
        }
    }

    /**
     * Created with the task, started in task() just before copying and stopped in onFinished.
     */
    private SpeedTracker speedTracker = new SpeedTracker();

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Kept for creating the progress dialog and for the error strings built in copyEntry.
        mContext = context;
    }

    /**
     * Builds a ScanTask over the top-level sources and returns false only when there are no
     * entries; the listener copies its totals once the status becomes 4.
     */
    private boolean startSizeTask() {
        if (items.size() <= 0)
            return false;
        ArrayList<BaseFile> targetFiles = new ArrayList<BaseFile>();
        for (FileEntry item : items) {
            targetFiles.add(item.source);
        }
        sizeTask = new ScanTask(targetFiles);

        resetCurrentTask();
        sizeTask.addTaskStatusChangeListener(new TaskStatusListener() {
            @Override
            public void onStatusChanged(Task task, int oldStatus, int newStatus) {
                // the scan has finished
                if (newStatus == 4) {
                    syncSizeProgress();
                }
            }
        });
        sizeTask.start(true);

        return true;
    }

    private void syncSizeProgress() {
        // take over the totals found by the size scan
        if (sizeTask == null) return;

        FileStats stats = sizeTask.getResult();
        progressInfo.totalSize = stats.totalSize;
        // The count adds directories to files because advanceItem is called once per directory as
        // well as per file.
        progressInfo.totalCount = stats.fileCount + stats.dirCount;

    }

    /**
     * The target name comes from the first of these that is set: a non-empty newName, the
     * "item_paste_name" extra, getName(), then the last segment of the absolute path. A null
     * source leaves items empty, so task() only creates the destination and returns true.
     */
    public FileCopyTask(BaseFile source, BaseFile dest, String newName, TaskContext taskContext) {
        super(taskContext);

        this.destination = dest;

        if (source == null)
            return;
        sourceFiles.add(source);
        String destPath = dest.getAbsolutePath();
        // The trailing slash lets destPath + name form a child path, e.g. "/sdcard/Docs" and
        // "a.txt" give "/sdcard/Docs/a.txt".
        if (!dest.getAbsolutePath().endsWith("/"))
            destPath = dest.getAbsolutePath() + "/";

        String destName = source.getName();
        if (destName == null)
            destName = PathUtils2.getName(source.getAbsolutePath());

        if (source.getExtra("item_paste_name") != null) {
            destName = (String) source.getExtra("item_paste_name");
        }

        if (newName != null && newName.length() > 0)
            destName = newName;
        items.add(new FileEntry(source, destPath + destName, 0));

        calcSizeFirst = true;
    }

    /**
     * Unlike the single-source constructor, this one sets mContext to App.appContext itself, skips
     * null sources and has no newName override.
     */
    public FileCopyTask(List<BaseFile> source, BaseFile dest, TaskContext taskContext) {
        super(taskContext);
        this.destination = dest;
        mContext = App.appContext;
        String destPath = dest.getAbsolutePath();
        if (!dest.getAbsolutePath().endsWith("/"))
            destPath = dest.getAbsolutePath() + "/";

        for (BaseFile file : source) {
            if (file == null) continue;
            sourceFiles.add(file);
            String fileName = file.getName();
            if (fileName == null)
                fileName = PathUtils2.getName(file.getAbsolutePath());
            if (file.getExtra("item_paste_name") != null) {
                fileName = (String) file.getExtra("item_paste_name");
            }
            items.add(new FileEntry(file, destPath + fileName, 0));
        }

        calcSizeFirst = true;
    }

    protected void advanceItem(String path, int count) {
        progressInfo.currentPath = path;
        progressInfo.doneCount += count;
    }

    protected void advanceBytes(String path, long count) {
        progressInfo.currentPath = path;
        progressInfo.doneSize += count;
    }

    protected void updateFileProgress(String path, long fileLength, long offset) {
        progressInfo.currentPath = path;
        progressInfo.fileLength = fileLength;
        progressInfo.fileProgress = offset;
    }

    protected void incrementProcessed(String path) {
        ++processedCount;
    }

    /**
     * Copies one top-level entry, using listFile as a queue that begins with the entry; each
     * directory enqueues its children at the end, so the tree is walked breadth-first. Returns
     * false when stopped, cancelled or failed, with the reason recorded through setTaskResult;
     * returns true when everything was copied or skipped.
     */
    private boolean copyEntry(FileEntry entry) {
        boolean listFirst = true;
        BaseFile targetFile;
        boolean targetExist;

        BaseFile sourceFile = entry.source;
        String destPath = entry.destPath;
        byte[] mbuffer = getBuffer();
        // The local parent of the top target is recorded so the media scanner covers it.
        String parentPath = PathUtils2.getParent(destPath);
        if (PathUtils2.isLocalPath(parentPath)) {
            if (parentPath.endsWith("/"))
                parentPath = parentPath.substring(0, parentPath.length() - 1);
            dirPaths.add(PathUtils2.normalize(parentPath));
        }

        boolean failed = false;
        String sourcePath = sourceFile.getAbsolutePath();

        // source and target on the same netdisk account can be copied there directly
        boolean sameDisk = PathUtils2.isNetdiskPath(sourcePath) && PathUtils2.isNetdiskPath(entry.destPath)
                && PathUtils2.getNetdiskType(sourcePath).equals(PathUtils2.getNetdiskType(entry.destPath))
                && PathUtils2.getNetdiskAccount(sourcePath).equals(PathUtils2.getNetdiskAccount(entry.destPath));
        // advanceItem runs at the top of each later iteration for the previous item and once after
        // the loop for the last one, so each processed item is counted once.
        List<FileEntry> listFile = new ArrayList<>();

        try {
            listFile.add(entry);

            boolean destPrepared = true;
            boolean renameTarget = false;
            while (listFile.size() > 0) {
                if (!listFirst) {
                    advanceItem(sourcePath, 1);
                }

                if (stopped) return false;

                FileEntry item = listFile.remove(0);
                sourcePath = item.source.getAbsolutePath();
                destPath = item.destPath;
                targetFile = BaseFile.createInstance(destPath);

                targetExist = false;
                if (destPrepared) {  // existing targets are only looked for while this is set
                    targetExist = targetFile.exists();
                    // If the top-level target is missing, nothing below it can exist, so later
                    // items skip the exists() call.
                    if (!targetExist && listFirst)
                        destPrepared = false;
                }
                boolean restore = false;
                if (destPrepared && targetExist) {
                    int ret;
                    if (!item.retried) {  // skip ask-user dialog if a previous attempt had failed
                        // Resume is offered only for a storage-type target when either side is
                        // remote and the target is non-empty but shorter than the source, e.g. 40
                        // of 100 bytes.
                        boolean checkRestore = isStoragePath(destPath) && (PathUtils2.isRemotePath(item.source.getPath()) || PathUtils2.isRemotePath(targetFile.getPath())) && targetFile.length() > 0 && targetFile.length() < item.source.length();
                        replaceDecider.setConflict(destPath, checkRestore, item.source, targetFile);
                        replaceDecider.askUser();
                        ArchiveListCommand replaceDecider = this.replaceDecider;
                        if (replaceDecider != null) {
                            // Overwrite chosen for all turns off existence checks for the rest of
                            // this entry.
                            if (replaceDecider.applyToAll && replaceDecider.decision == 1) {
                                destPrepared = false;
                            }
                            ret = replaceDecider.decision;
                            // renameTarget keeps this value for later items of the entry until
                            // another prompt changes it.
                            renameTarget = ret == 5;
                        } else {
                            ret = 1;
                        }
                    } else {
                        // An item that already failed once is overwritten without asking, and
                        // later items are not checked.
                        ret = 1;
                        destPrepared = false;
                    }
                    // 1 overwrite, 2 skip, 3 cancel, 4 resume, 5 rename
                    if (ret == 2) {
                        incrementProcessed(sourcePath);
                        // A skipped item still adds its length so byte progress can reach
                        // totalSize.
                        advanceBytes(sourcePath, item.source.length());
                        listFirst = false;
                        continue;
                    } else if (ret == 3) {
                        setTaskResult(1, null);
                        return false;
                    }
                    restore = ret == 4;
                }

                if (sameDisk) {
                    // The netdisk copy handles the whole top-level source in one call into the
                    // parent of the entry's target and returns, so queued children are never
                    // walked; conflict handling above still runs first.
                    NetdiskFile sfile = (NetdiskFile) sourceFile;
                    BaseFile destDir = BaseFile.createInstance(PathUtils2.getParent(entry.destPath));
                    if (sfile.copy(destDir)) {
                        advanceItem(sourcePath, 1);
                        listFirst = false;
                        return true;
                    }

                    failed = true;
                    String errMsg = MessageFormat.format(mContext.getString(R.string.failed_to_copy), sourceFile.getName());
                    setTaskResult(10000, new TaskResult.ErrorInfo(errMsg, null));

                    return false;
                }

                if (renameTarget) {
                    // The target is replaced by the path FileActions.getUniquePath returns for it.
                    destPath = FileActions.getUniquePath(destPath);
                    targetFile = BaseFile.createInstance(destPath);
                }

                // A source copied onto itself is counted as done without reading or writing.
                if (PathUtils2.isSamePath(item.source.getAbsolutePath(), destPath)) {
                    incrementProcessed(destPath);
                    advanceBytes(sourcePath, item.source.length());
                    listFirst = false;
                    continue;
                }
                if (!item.source.isDir()) {
                    long itemLen = item.source.length();
                    advanceBytes(sourcePath, 0);  // show the current file
                    // Resume applies when the item already carries an offset from an earlier
                    // attempt or the user chose resume, and the target exists on a storage path.
                    // The offset then becomes the target length: 40 bytes of a 100-byte source
                    // continue from byte 40, while 100 of 100 skips the file.
                    boolean restoreEnable = (item.offset > 0 || restore) && isStoragePath(destPath) && targetFile.exists();
                    if (restoreEnable)
                        item.offset = targetFile.length();
                    if (!restoreEnable || item.offset <= 0)
                        item.offset = 0;  // start from the beginning
                    if (restoreEnable && item.offset == itemLen && itemLen != 0) {
                        listFirst = false;
                        continue;
                    }
                    FileOptions options = new FileOptions();
                    options.put("fileLength", itemLen);
                    // fileLength is always passed; offset only when resuming. The same options go
                    // to both the input and the output stream.
                    if (restoreEnable && item.offset > 0)
                        options.put("offset", item.offset);

                    InputStream in = null;
                    // Streams given through setSourceStreams take precedence over opening the
                    // source.
                    if (sourceStreams != null)
                        in = sourceStreams.get(item.source);
                    if (in == null) {
                        in = item.source.getInputStream(options);
                    }
                    if (in == null) {
                        failed = true;
                        String errMsg = MessageFormat.format(App.appContext.getString(R.string.failed_to_copy), item.source.getName());
                        setTaskResult(2, new TaskResult.ErrorInfo(errMsg, null));
                        return false;
                    }
                    // For a netdisk target matched by this helper with a local source, the local
                    // path is passed in the options.
                    if (BaiduHelper.isBaiduFile(targetFile) && PathUtils2.isLocalPath(sourcePath)) {
                        options.put("local", sourcePath);
                    }

                    OutputStream out = null;
                    try {
                        try {
                            out = targetFile.getOutputStream(options);
                        } catch (StorageException e) {
                            // For an absolute local path whose file is not writable, it is made
                            // writable and opening is tried once more; any other case rethrows.
                            if (targetFile.getAbsolutePath().startsWith("/")) {
                                // maybe target file can not write, try change file write mode
                                File f = new File(targetFile.getAbsolutePath());
                                if (!f.canWrite()) {
                                    f.setWritable(true);
                                    out = targetFile.getOutputStream(options);
                                } else throw e;
                            } else throw e;
                        }
                    } catch (Exception e) {
                        // The outer catch closes the input before rethrowing because the finally
                        // block below does not cover this point.
                        StreamUtils.closeQuietly(in);
                        throw e;
                    }

                    // Starting at the offset counts bytes already in a resumed target toward
                    // itemLen.
                    long readed = item.offset;
                    updateFileProgress(sourcePath, itemLen, item.offset);

                    try {
                        while (true) {
                            int read = in.read(mbuffer);
                            if (read == -1) {
                                out.flush();
                                break;
                            }
                            // The chunk just read is dropped and the target deleted, including a
                            // partly resumed one.
                            if (stopped) {
                                // drop the partly written target
                                try {
                                    out.close();
                                    out = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                targetFile.delete();
                                return false;
                            }

                            out.write(mbuffer, 0, read);
                            readed += read;
                            // item.offset advances with each write so a later attempt on this item
                            // can resume from it.
                            item.offset += read;
                            updateFileProgress(sourcePath, itemLen, item.offset);
                            advanceBytes(sourcePath, read);
                        }
                    } catch (Exception e) {
                        // An UnsupportedOperationException cause sets result 5. Any other
                        // exception sets a failure result and ends this entry with false.
                        if (e.getCause() != null && e.getCause() instanceof UnsupportedOperationException)
                            setTaskResult(5, new TaskResult.ErrorInfo(e.getMessage(), e));
                        else {
                            e.printStackTrace();
                            failed = true;
                            String errMsg = MessageFormat.format(App.appContext.getString(R.string.failed_to_copy), item.source.getName());
                            setTaskResult(10000, new TaskResult.ErrorInfo(errMsg, e));
                            return false;
                        }
                    } finally {
                        StreamUtils.closeQuietly(in);
                        if (out != null)
                            out.close();
                        // A return inside finally wins over the catch above, so any copy that
                        // counted fewer than itemLen bytes ends the entry with false, including
                        // the result-5 path.
                        if (readed < itemLen) {
                            return false;
                        }
                    }
                } else {
                    List<BaseFile> files = item.source.list();
                    // An unreadable directory ends the entry with false without setting a task
                    // result.
                    if (files == null) {
                        return false;
                    }

                    try {
                        // mkdir errors are ignored here; a real failure shows up when the children
                        // are written.
                        targetFile.mkdir();
                    } catch (Exception e) {

                    }

                    if (!destPath.endsWith("/")) {
                        destPath = destPath + "/";
                    }

                    for (int i = 0; i < files.size(); i++) {
                        // Child targets use the name from each child's path, not the paste-name
                        // extra.
                        listFile.add(new FileEntry(files.get(i), destPath + PathUtils2.getName(files.get(i).getAbsolutePath()), 0));
                    }

                    if (PathUtils2.isLocalPath(destPath)) {
                        dirPaths.add(PathUtils2.normalize(destPath.endsWith("/")
                                ? destPath.substring(0, destPath.length() - 1) : destPath));
                    }
                }

                // item.scanMedia is a per-item flag, separate from the task-wide scanMedia.
                if (item.scanMedia && PathUtils2.isMediaFile(destPath)) {
                    modifiedPaths.add(destPath);
                }
                // For a directory this runs before its children are copied into it.
                targetFile.setLastModified(item.source.getLastModified());

                listFirst = false;
            }
            if (!listFirst) {
                advanceItem(sourcePath, 1);
            }
        } catch (StorageException e) {
            failed = true;
            e.printStackTrace();
            // An UnsupportedOperationException cause gives result 5; otherwise the exception
            // message is used, or the generic copy-failure text when there is none.
            if (e.getCause() != null && e.getCause() instanceof UnsupportedOperationException)
                setTaskResult(5, new TaskResult.ErrorInfo(e.getMessage(), e));
            else {
                TaskResult.ErrorInfo ret;
                String message = e.getMessage();
                if(message != null) {
                    ret = new TaskResult.ErrorInfo(message, e);
                } else {
                    String errMsg = MessageFormat.format(mContext.getString(R.string.failed_to_copy), "");
                    ret = new TaskResult.ErrorInfo(errMsg, e);
                }
                setTaskResult(10000, ret);
            }
        } catch (Exception e) {
            failed = true;
            // StorageIoException gets result 12 with its own message; anything else gets the
            // generic failure text.
            if (e instanceof StorageIoException) {
                setTaskResult(12, new TaskResult.ErrorInfo(e.getMessage(), e));
            } else {
                String errMsg = MessageFormat.format(mContext.getString(R.string.failed_to_copy), "");
                setTaskResult(10000, new TaskResult.ErrorInfo(errMsg, e));
            }
            e.printStackTrace();
        } finally {
            // the next pending entry is not asked about again on a retry
            if (listFile.size() > 0 && getTaskResult().resultCode != 9)
                listFile.get(0).retried = true;
        }

        // Any caught exception has set failed, so this is true only when the loop ran to
        // completion.
        return !failed;
    }

    /**
     * Resume is allowed only for targets whose storage type is 0 or 1.
     */
    public static boolean isStoragePath(String destPath) {
        int type = PathUtils2.getStorageType(destPath);
        return type == 0 || type == 1;
    }

    /**
     * Runs only when scanMedia is set. An external SD destination on SDK 19 also triggers a
     * MediaStore refresh, and a MediaScanException falls back to MediaScanFallback.
     */
    private void notifyMediaScanner() {
        try {
            if (scanMedia) {

                if (PathUtils2.isExternalSdPath(destination.getAbsolutePath()) && AndroidVersion.getSdkVersion() == 19) {
                    MediaStoreHelper.refresh();
                }
                if (modifiedPaths.size() > 0) {
                    MediaScanner.scan(modifiedPaths, dirPaths);
                }
            }
        } catch (MediaScanException e) {
            e.printStackTrace();
            MediaScanFallback.run();
        }
    }

    ProgressState getProgressInfo() {
        return progressInfo;
    }

    private ProgressDialog progressDialog = null;

    @Override
    public boolean isProgressDialogShown() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void showProgressDialog(boolean toFront) {
        if (isProgressDialogEnable()) {
            createProgressDialog();
            progressDialog.show(toFront);
        }
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void createProgressDialog() {
        // The dialog is built once and only when enabled; it is given replaceDecider, the same
        // object copyEntry calls askUser on.
        if (progressDialog == null) {
            if (!isProgressDialogEnable())
                return;
            progressDialog = new ProgressDialog(mContext, this, getUiCreator());
            progressDialog.setCancelable(true);
            progressDialog.setReplaceDecider(replaceDecider);
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    @Override
    public boolean task() {
        try {
            FileOpSession.begin();
            if (!destination.exists()) {
                try {
                    destination.mkdirs();
                } catch (Exception e) {

                }
            }

            if (items.size() == 0) {
                return true;
            }

            // Guard against destination being inside a source directory (infinite recursion).
            for (FileEntry item : items) {
                String srcPath = item.source.getAbsolutePath();
                if (!srcPath.endsWith("/")) srcPath += "/";
                // The slash stops "/a/bc" from matching source "/a/b", while target "/a/b/b" under
                // source "/a/b" is rejected with result 7.
                if (item.destPath.startsWith(srcPath)) {
                    setTaskResult(7, null);
                    return false;
                }
            }

            // The buffer size is chosen from the first entry's paths and reused for all entries.
            buffer = new byte[getBufferSize(items.get(0).source.getAbsolutePath(), items.get(0).destPath)];

            if (progressInfo.totalCount == -1 && progressInfo.totalSize == -1 && calcSizeFirst) {
                // Start computing the total size
                if (!startSizeTask())
                    return false;
            }

            // Pre-check available space on local destination
            if (PathUtils2.isLocalPath(destination.getPath()) && progressInfo.totalSize > 0) {
                TaskResult.ErrorInfo spaceError = checkLocalDestSpaceAvailable(destination.getAbsolutePath(), progressInfo.totalSize - progressInfo.doneSize);
                if (spaceError != null) {
                    setTaskResult(6, spaceError);
                    return false;
                }
            }

            speedTracker.start();
            while (items.size() > 0) {
                // Each entry is removed before it is copied, and the first false result ends the
                // task.
                if (stopped || !copyEntry(items.remove(0))) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (e.getCause() != null && e.getCause() instanceof UnsupportedOperationException) {
                setTaskResult(5, new TaskResult.ErrorInfo(e.getMessage(), e));
                return false;
            }

            setTaskResult(10000, new TaskResult.ErrorInfo(e.getMessage(), e));
            // The failure may come from a lack of space on the destination
            if (progressInfo.totalSize > 0) {
                TaskResult.ErrorInfo spaceError = checkLocalDestSpaceAvailable(destination.getAbsolutePath(),  progressInfo.totalSize - progressInfo.doneSize);
                if (spaceError != null)
                    setTaskResult(6, spaceError);
            }

            return false;
        } finally {
            replaceDecider.close();
            FileOpSession.end();
        }

        return true;
    }

    @Override
    protected void onPostExecute() {
        // Media scanning runs after execution, using the paths gathered while copying.
        notifyMediaScanner();
    }

    @Override
    public int getTaskType() {
        return 1;
    }

    @Override
    protected boolean onPause() {
        return false;
    }

    @Override
    protected boolean onResume() {
        return false;
    }

    public BaseFile getDestination() {
        return destination;
    }

    @Override
    protected void onStop() {
        stopped = true;
        if (sizeTask != null) {
            sizeTask.stop();
        }
    }

    public List<BaseFile> getSourceFiles() {
        return sourceFiles;
    }

    @Override
    protected void onFinished() {
        // Stops the speed ticker so it no longer reposts on the main handler.
        speedTracker.stop();
    }

    public void setScanMedia(boolean scan) {
        // Task-wide gate for notifyMediaScanner; each item's own scanMedia flag still decides
        // whether its path is collected.
        scanMedia = scan;
    }

    public void setCalcSizeFirst(boolean calcSizeFirst) {
        this.calcSizeFirst = calcSizeFirst;
    }

    protected boolean scanMedia = true;

    public int getBufferSize(String fromPath, String targetPath) {
        // A fixed 131072 bytes (128 KiB) whatever the paths; subclasses may override it.
        return 128 * 1024;
    }

    // Streams to read the source files from, keyed by source file, used instead of
    // opening a new stream with sourceFile.getInputStream().
    private Map<BaseFile, InputStream> sourceStreams;

    public void setSourceStreams(Map<BaseFile, InputStream> streams) {
        // Looked up by BaseFile key in copyEntry, so it must be set before the task runs.
        sourceStreams = streams;
    }

    /**
     * Copies without the conflict prompt: existing targets are overwritten.
     */
    public void setSkipConfirm() {
        setOverwriteAll();
    }

    /**
     * Makes existing targets be overwritten without asking.
     */
    public void setOverwriteAll() {
        // copyEntry reads decision 1 as overwrite, and with applyToAll it turns off existence
        // checks for the rest of the entry after the first conflict.
        replaceDecider.applyToAll = true;
        replaceDecider.decided = true;
        replaceDecider.decision = 1;
    }

    @Override
    public String getFailedTitle() {
        // The title is built from string resources joined with "-", and the running title is built
        // from two resources with no separator.
        return ResourceHelper.getString(R.string.action_copy) + "-" + ResourceHelper.getString(R.string.task_fail);
    }

    @Override
    public String getRunningTitle() {
        return ResourceHelper.getString(R.string.action_copy) + ResourceHelper.getString(R.string.action_etc);
    }

    @Override
    public String getSuccessTitle() {
        return ResourceHelper.getString(R.string.action_copy) + "-" + ResourceHelper.getString(R.string.task_success);
    }
}
