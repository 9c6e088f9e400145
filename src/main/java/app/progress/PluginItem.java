package app.progress;

import com.galnono.android.task.ProgressInfo;

/**
 * The running counts of a size scan: files and folders, bytes, bytes by block, and the same per
 * media kind.
 */
public class PluginItem extends ProgressInfo {
    public long audioSize;
    public long audioCount;
    public long imageSize;
    public long imageCount;
    public long videoSize;
    public long videoCount;
    public long otherSize;
    public long otherCount;
    public long entryCount;
    public long blockSizeTotal;
    public long dirCount;
    public long fileCount;
    public String currentPath;
}
