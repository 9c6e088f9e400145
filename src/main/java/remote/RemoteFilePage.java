package remote;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.modules.fs.ui.widget.FileListWidget;
import com.galnono.android.plugin.ActionItem;
import com.galnono.android.plugin.PluginItem;

import java.util.List;

import app.files.FileOptions;
import app.files.PathUtils2;
import app.vfs.BaseFile;
import app.vfs.FileItem;
import app.vfs.ServerErrorException;
import app.vfs.StorageException;
import listeners.PageLoadListener;
import pageinfo.PageInfo;
import pages.BasePage;

/**
 * The page of one server: a title over the list of the folder shown. Back goes up until the
 * folder the page opened, or the server's root.
 */
public class RemoteFilePage implements BasePage {

    /** The file list of the page, which tells a PageLoadListener how each listing went. */
    public static class PageListView extends FileListWidget {
        private PageLoadListener loadListener;

        public PageListView(Context context) {
            super(context);
        }

        public void setLoadListener(PageLoadListener listener) {
            loadListener = listener;
        }

        @Override
        protected void openFolder(BaseFile folder) {
            if (loadListener != null)
                loadListener.onLoadStart(folder.getAbsolutePath());
            super.openFolder(folder);
        }

        @Override
        protected void loadFiles(String path, FileItem folder, List list, boolean refresh) {
            super.loadFiles(path, folder, list, refresh);
            if (loadListener != null)
                post(() -> loadListener.onLoaded(path, list.size()));
        }

        /** A server that refuses the listing (as it does a sign-in it no longer takes) is result -2. */
        @Override
        protected void loadFailed(String path, StorageException e) {
            super.loadFailed(path, e);
            if (loadListener != null && e instanceof ServerErrorException)
                post(() -> loadListener.onLoaded(path, -2));
        }
    }

    public final PageListView listView;
    private final LinearLayout view;
    private final TextView titleView;
    private ActionItem.OnActionListener actionListener;
    private PageInfo pageInfo;
    private String title;
    private String root;

    public RemoteFilePage(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        view.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView = new PageListView(context);
        view.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setActionListener(ActionItem.OnActionListener listener) {
        actionListener = listener;
    }

    /**
     * Opens the "url" of params; null params (a logged-out account) leave the page empty.
     * Returns 0 when a listing was started, -1 when there was nothing to open.
     */
    public int open(FileOptions params) {
        String url = params == null ? null : params.getString("url", null);
        if (url == null)
            return -1;
        BaseFile file = BaseFile.createInstance(url);
        root = url;
        if (title == null)
            setTitle(file.getName());
        listView.navigateTo(url);
        return 0;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /** Goes up one folder; false at the page's folder or the server's root, where the page itself closes. */
    public boolean onBackPressed() {
        String path = listView.getCurrentPath();
        if (path == null || PathUtils2.isServerRoot(path) || PathUtils2.isSamePath(path, root))
            return false;
        listView.navigateTo(PathUtils2.getParentPath(path));
        return true;
    }

    public void onConfigurationChanged(Configuration config) {
        view.requestLayout();
    }

    /** A move (106) or copy (105) into the page lists it again. */
    public void onActionSelected(int actionId, FileOptions params) {
        listView.onMoveOrCopy(actionId, params);
    }

    public void onResume() {
        listView.refresh(true);
    }

    public void onDestroy() {
        listView.cancelTasks();
    }

    public void setPageInfo(PageInfo info) {
        pageInfo = info;
        if (info != null && info.path != null)
            listView.navigateTo(info.path);
    }

    /** The page's menu (type 0): its server actions, whose clicks go to the action listener. */
    public PluginItem.MenuItem createMenu(int type, Object host) {
        RemoteMenuWidget widget = new RemoteMenuWidget(null, null);
        widget.setFileInfo(listView);
        widget.setActionCallback(actionListener);
        return new PluginItem.MenuItem(widget.buildActions());
    }
}
