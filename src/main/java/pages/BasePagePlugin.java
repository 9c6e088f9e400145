package pages;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.ViewPlugin;

import app.files.FileOptions;
import pageinfo.PageInfo;

/**
 * A plug-in that opens a page of its own and has a home tile (buildMenu). The host forwards the
 * page's life-cycle to it.
 */
public abstract class BasePagePlugin {
    /** The word the page is searched under. */
    protected String keyword;
    /** The UI host the page belongs to. */
    protected Object host;

    public abstract int open(FileOptions params);

    public abstract BasePage getPageView();

    public abstract String getTitle();

    public abstract ViewPlugin buildMenu(ViewGroup parent);

    public abstract PluginItem.ItemInfo getCurrentItem();

    public abstract PluginItem.MenuItem getMenuView(int type);

    public abstract PageInfo getPageInfo();

    public abstract void setPageInfo(PageInfo info);

    public abstract boolean isBackHandled();

    public abstract void onActionSelected(int actionId, FileOptions params);

    public abstract void onConfigurationChanged(Configuration config);

    public abstract void onResume();

    public abstract void onDestroy();
}
