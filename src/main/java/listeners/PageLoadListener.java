package listeners;

import app.vfs.FileItem;

import java.util.List;

/** Told how the loading of a listing page goes. */
public interface PageLoadListener {
    void onLoadStart(String path);

    void onLoaded(String path, int count);

    void onItemChanged(String path, FileItem item, List items);
}
