package batch;

import com.galnono.android.task.Task;

import java.util.List;

import app.files.FileItem;
import menu.TaskContext;

/**
 * Goes over a list of files and refreshes what is known of each (exists, size, time), pausing
 * between files; the totals are in getCount() and getTotalSize().
 */
public class BatchTask extends Task {
    /** What the batch keeps: with skipMissing, files that no longer exist are dropped. */
    public static class Config {
        public boolean skipMissing;
    }

    final List<FileItem> items;
    final Config config;
    int delay;
    int count;
    long totalSize;

    public BatchTask(TaskContext task, List items, Config config) {
        super(task);
        this.items = items;
        this.config = config;
    }

    public static Config defaultConfig() {
        Config c = new Config();
        c.skipMissing = true;
        return c;
    }

    /** Milliseconds to wait between two files. */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getCount() {
        return count;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Override
    protected boolean task() {
        for (int i = 0; i < items.size() && !isStopping(); i++) {
            FileItem item = items.get(i);
            if (!item.file.exists()) {
                if (config.skipMissing) {
                    continue;
                }
            } else {
                item.size = item.file.length();
                item.timestamp = item.file.getLastModified();
                totalSize += item.size;
            }
            count++;
            if (delay > 0 && i < items.size() - 1) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return true;
    }
}
