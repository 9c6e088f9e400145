package app.progress;

import com.galnono.android.task.ProgressInfo;

/**
 * Progress of a file task (copy, move, delete, rename, download, backup): counts, sizes, speed
 * and the file being worked on. currentPath/currentName, fileLength/currentFileSize and
 * fileProgress/currentFileDone are the names that different tasks write for the same value.
 */
public class ProgressState extends ProgressInfo {
    public long totalCount = -1;
    public long doneCount;
    public long completedCount;
    public long speed;
    public long rate;
    public long remainingTime = -1;
    public long downloaded;
    public String currentName;
    public String currentPath;
    public String path;
    public long fileLength;
    public long currentFileSize;
    public long fileProgress;
    public long currentFileDone;
    public int mode;
    public int type;
    public boolean resumable;
    public boolean sizeKnown;
    public boolean showSize = true;
    public boolean showSpeed;
    public boolean countMode;

    public ProgressState() {
        totalSize = -1;
    }

    public String getCurrentName() {
        return currentName != null ? currentName : currentPath;
    }
}
