/*
 * Base for downloads that keeps a stored DownloadItem record in step with the task and derives
 * speed and remaining time from progress reports. Subclasses supply the source, destination, size
 * and thread count. startItem creates or reactivates the record, the mark methods write its status
 * and hand the file to a media scan, and status changes post events on the app bus.
 */
package app.filetask;

import android.text.TextUtils;

import com.galnono.android.App;
import com.galnono.android.AppSettings;
import com.galnono.android.modules.downloadmgr.DownloadItem;
import com.galnono.android.task.ProgressInfo;
import com.galnono.android.task.Task;

import java.util.Iterator;
import java.util.LinkedList;

import app.files.DrawableUtils;
import app.files.PathUtils2;
import media.MediaScanFallback;
import media.MediaScanner;
import app.progress.ProgressState;
import app.vfs.BaseFile;
import app.vfs.StorageException;
import app.web.UserAgents;

import menu.TaskContext;

public abstract class DownloadTask extends Task {

    protected boolean autoCreate = false;
    protected DownloadItem item;
    public String source = null;
    /**
     * Holds at most five [time in ms, bytes done] pairs; speed is measured between the oldest and
     * the newest.
     */
    private LinkedList<long[]> speedSamples = new LinkedList<long[]>(); // each sample: [time, dataSize]

    public DownloadTask(TaskContext taskContext, boolean autoCreate) {
        super(taskContext);
        this.autoCreate = autoCreate;
    }

    /**
     * Returns the first registered download whose source URL equals url, or null. The sTasks lock
     * is held so the list cannot change during the scan.
     */
    public static DownloadTask findBySourceUrl(String url) {
        synchronized (sTasks) {
            Iterator it = sTasks.iterator();
            while (it.hasNext()) {
                Task task = (Task) it.next();
                if (task instanceof DownloadTask) {
                    DownloadTask dt = (DownloadTask) task;
                    if (dt.getSourceUrl().equals(url))
                        return dt;
                }
            }
            return null;
        }
    }

    public abstract String getSourceUrl();

    public abstract String getDestFile();

    abstract int getThreadCount();

    public abstract String getRefUrl();

    public abstract long getProgressSize();

    public abstract long getSize();

    /**
     * Any path that is not local returns true, since only local folders are probed, and a null
     * path means the configured download folder. A missing folder is created; the result is false
     * if it still does not exist, or if a storage error occurs after it was found missing.
     */
    protected boolean checkWritable(String path) {
        if (path == null)
            path = AppSettings.getInstance().getDownloadPath();
        if (PathUtils2.isLocalPath(path)) {
            boolean missing = false;
            try {
                BaseFile f = BaseFile.createInstance(path);
                if (!f.exists()) {
                    missing = true;
                    f.mkdirs();
                    if (!f.exists())
                        return false;
                }

                // probe the folder with a temporary file
                String testPath = PathUtils2.appendSlash(path) + "exampleapptest_" + System.currentTimeMillis();
                // The current time in the name keeps the probe from matching an existing file, and
                // the probe is deleted once its creation is confirmed.
                f = BaseFile.createInstance(testPath);
                f.create();
                if (f.exists()) {
                    f.delete();
                    return true;
                }
            } catch (StorageException e) {
                e.printStackTrace();
                if (missing)
                    return false;
            }
        }

        return true;
    }

    /**
     * For one source value, returns a stored setting, or a fixed string when that setting is
     * empty; "web" gets the shared web agent and any other source gets null. source must be set
     * before this is called.
     */
    public String getUserAgent() {
        if (source.equals("baidu_pan_web")) {
            String s = AppSettings.getInstance().getString("baidu_useragent", null);
            if (DrawableUtils.isEmpty(s)) {
                return "netdisk;6.5.0.3;PC;PC-Windows;10.0.16299;WindowsBaiduYunGuanJia";
            }
            return s;
        } else if (source.equals("web")) {
            return UserAgents.getWebUserAgent();
        }
        return null;
    }

    protected void markFailed() {
        // A scan failure is ignored so that the record is still marked.
        try {
            MediaScanFallback.scanFile(getDestFile());
        } catch (Exception e) {
        }

        if (item != null) {
            // Writes status 3 with the current time, saves it and posts event 402.
            item.status = 3;
            item.updateTime = System.currentTimeMillis();
            item.update();
            App.eventBus.post(402, null);
        }
    }

    /**
     * The finished file is handed to the media index and the record gets status 0, complete.
     */
    protected void markCompleted() {
        MediaScanner.scanFile(getDestFile());
        if (item != null) {
            item.status = 0;
            item.updateTime = System.currentTimeMillis();
            item.update();
            App.eventBus.post(402, null);
        }
    }

    /**
     * Saves status 4 without touching updateTime and posts no event.
     */
    protected void markPaused() {
        if (item != null) {
            item.status = 4;
            item.update();
        }
    }

    /**
     * With no record and autoCreate set, builds one from the subclass getters with status 1, saves
     * it and posts event 401; without autoCreate nothing happens. An existing record is set back
     * to status 1 and announced with event 403.
     */
    protected void startItem() {
        if (item == null) {
            if (autoCreate) {
                item = new DownloadItem();
                item.sourceUrl = getSourceUrl();
                item.destFile = getDestFile();
                item.thread = getThreadCount();
                item.name = PathUtils2.getName(item.destFile);
                item.updateTime = System.currentTimeMillis();
                item.status = 1;
                item.length = getSize();
                item.createBy = source;
                item.refUrl = getRefUrl();
                item.save();
                App.eventBus.post(401, null);
            }
        } else {
            item.status = 1;
            item.update();
            App.eventBus.post(403, null);
        }
    }

    protected void setDestFile(String destFile) {
        if (item != null && !TextUtils.isEmpty(destFile)) {
            item.destFile = destFile;
            item.name = PathUtils2.getName(destFile);
            // An id of -1 means the record is not yet stored, so it is inserted and announced
            // rather than updated.
            if (item.getId() != -1) {
                item.update();
            } else {
                item.save();
                App.eventBus.post(401, null);
            }
        }
    }

    @Override
    public void onProgress(ProgressInfo pState) {
        if (item != null) {
            // The record length follows the reported total and is written only when it changes, so
            // an unchanged total causes no write and no event.
            if (item.length != pState.totalSize) {
                item.length = pState.totalSize;
                item.update();
                App.eventBus.post(403, null);
            }
        }
        // calculate download speed and time remaining
        if (speedSamples.size() >= 5)
            speedSamples.removeFirst();
        // When the window holds five samples, the oldest is dropped before this add, so the window
        // never grows past five.
        speedSamples.addLast(new long[]{System.currentTimeMillis(), pState.doneSize});

        if (speedSamples.size() >= 2) {
            long[] first = speedSamples.getFirst();
            long[] last = speedSamples.getLast();
            long dt = last[0] - first[0];
            if (dt > 0) {
                // Example: samples 2000 ms apart with 4,000,000 more bytes give 1000 * 4,000,000 /
                // 2000 = 2,000,000 bytes/s; with 6,000,000 bytes left, 6,000,000 / 2,000,000 *
                // 1000 gives 3000 ms. The division comes before the multiply, so the remaining
                // time is a whole number of seconds.
                long speed = 1000L * (last[1] - first[1]) / dt; // bytes/s
                // The cast requires pState to be a ProgressState.
                ProgressState stateObj = (ProgressState) pState;
                stateObj.speed = speed;
                if (speed > 0) {
                    stateObj.remainingTime = (pState.totalSize - pState.doneSize) / speed * 1000L; // ms
                } else if (pState.totalSize == pState.doneSize) {
                    stateObj.remainingTime = 0; // complete
                } else {
                    stateObj.remainingTime = -1; // unknown
                }
            }
        }

        super.onProgress(pState);
    }


    public void setItem(DownloadItem item) {
        this.item = item;
    }

    /**
     * The record is deleted and dropped only when delete_file is set; otherwise nothing changes.
     */
    public void removeItem(boolean delete_file) {
        if (delete_file && item != null) {
            item.delete();
            item = null;
        }
    }

}
