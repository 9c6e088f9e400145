package selection;

import history.RecentManager;

/**
 * The files the user has collected for a later action (copy, share, ...), newest first.
 */
public class SelectionManager {
    private static SelectionManager instance;
    private final RecentManager.ItemList list = new RecentManager.ItemList();

    public static synchronized SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    public RecentManager.ItemList getList() {
        return list;
    }
}
