/*
 * Home-screen plugin entry whose title joins the show-action and version strings. getVersionItem
 * builds one static ItemInfo on its first call and rewrites only its title on every call, so the
 * text follows the current strings. getInfo uses the app context, createView wraps the parent in a
 * HomeViewPlugin, and the entry offers no sub-items.
 */
package app.showversion;

import android.content.Context;
import android.view.ViewGroup;

import callback.PluginListener;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.plugin.HomeViewPlugin;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.ViewPlugin;

import com.galnono.android.galnono.fvfile.R;

import app.files.FileOptions;
import app.files.ResourceColorMap;

public class ShowVersionPlugin extends PluginItem {
    /**
     * Built lazily and shared by every instance; its key, icon, color and flags are set once.
     */
    private static ItemInfo cachedItem;
    PluginListener listener;

    public static ItemInfo getVersionItem(Context context) {
        if (cachedItem == null) {
            cachedItem = new ItemInfo(0);
            cachedItem.key = "showversion";
            cachedItem.visible = true;
            cachedItem.removable = false;
            int iconRes = R.drawable.foo_layer;
            cachedItem.color = ResourceColorMap.getColor(iconRes);
            cachedItem.iconRes = iconRes;
        }
        // Recomputed on each call from the given context, so the cached item never keeps a stale
        // title.
        cachedItem.title = context.getString(R.string.action_show) + AppPaths.spaceText + context.getString(R.string.version);
        return cachedItem;
    }

    @Override // com.galnono.android.plugin.PluginItem
    public void setListener(PluginListener pluginListener) {
        this.listener = pluginListener;
    }

    @Override // com.galnono.android.plugin.PluginItem
    public int getViewType(FileOptions fileOptions) {
        // Reports view type 2 whatever the options.
        return 2;
    }

    @Override // com.galnono.android.plugin.PluginItem
    public ViewPlugin createView(ViewGroup viewGroup) {
        HomeViewPlugin homeViewPlugin = new HomeViewPlugin();
        homeViewPlugin.setParentView(viewGroup);
        return homeViewPlugin;
    }

    @Override // com.galnono.android.plugin.PluginItem
    public PluginListener getListener() {
        return this.listener;
    }

    @Override // com.galnono.android.plugin.PluginItem
    public ItemInfo getInfo() {
        return getVersionItem(App.appContext);
    }

    @Override // com.galnono.android.plugin.PluginItem
    public SubItem getSubItem(int i) {
        // The entry has no sub-items: every index returns null.
        return null;
    }
}
