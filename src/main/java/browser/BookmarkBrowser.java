package browser;

import android.content.Context;

import com.galnono.android.modules.fs.ui.widget.FileListView;

/**
 * The list of the user's bookmarks (the bookmark:// folder), as the favourites plug-in opens it.
 */
public class BookmarkBrowser extends FileListView {
    public BookmarkBrowser(Context context) {
        super(context);
        navigateTo("bookmark://");
    }
}
