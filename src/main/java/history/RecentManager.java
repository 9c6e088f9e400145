package history;

import java.util.ArrayList;
import java.util.List;

import app.files.FileItem;

/**
 * The files opened lately, newest first, each path once, at most 100.
 */
public class RecentManager {
    public static final int MAX = 100;
    private static RecentManager instance;
    private final ItemList list = new ItemList();

    public static synchronized RecentManager getInstance() {
        if (instance == null) {
            instance = new RecentManager();
        }
        return instance;
    }

    public ItemList getList() {
        return list;
    }

    /** A list of FileItems kept newest first, one per path. */
    public static class ItemList {
        private final List<FileItem> items = new ArrayList<>();

        public synchronized void addItems(List added) {
            for (Object o : added) {
                FileItem item = (FileItem) o;
                String path = item.file.getAbsolutePath();
                items.removeIf(i -> i.file.getAbsolutePath().equals(path));
                item.addTime = System.currentTimeMillis();
                items.add(0, item);
            }
            while (items.size() > MAX) {
                items.remove(items.size() - 1);
            }
        }

        public synchronized List<FileItem> getItems() {
            return new ArrayList<>(items);
        }

        public synchronized void clear() {
            items.clear();
        }
    }
}
