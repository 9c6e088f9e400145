package app.actions;

import android.content.Context;
import android.view.ViewGroup;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.plugin.HomeViewPlugin;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.ViewPlugin;

import callback.PluginListener;
import app.files.FileOptions;
import app.files.ResourceColorMap;

/**
 * Plugin entry for the settings page: it reports view type 2, builds a HomeViewPlugin attached to
 * the given parent, and has no listener. getInfo returns one static ItemInfo that is shared by
 * every instance.
 */
public class AppPlugin extends PluginItem {
    private static ItemInfo settingItem;

    @Override
    public void setListener(PluginListener listener) {
    }

    @Override
    public int getViewType(FileOptions options) {
        return 2;
    }

    @Override
    public ViewPlugin createView(ViewGroup viewGroup) {
        HomeViewPlugin view = new HomeViewPlugin();
        view.setParentView(viewGroup);
        return view;
    }

    @Override
    public PluginListener getListener() {
        return null;
    }

    @Override
    public ItemInfo getInfo() {
        return getSettingItem(App.context);
    }

    public static void refreshAll() {
        // Sends event 100 to the app controller with no argument.
        App.controller.onEventAt(100, null);
    }

    public static ItemInfo getSettingItem(Context context) {
        // The ItemInfo is built and configured only on the first call. Every later call reuses
        // that object and refreshes only its title from the given context, so the title follows
        // the current string resources.
        if (settingItem == null) {
            settingItem = new ItemInfo(5);
            settingItem.id = "setting";
            settingItem.builtIn = true;
            settingItem.canClose = false;
            settingItem.iconRes = R.drawable.foo_setting;
            settingItem.iconColor = ResourceColorMap.getColor(R.drawable.foo_setting);
        }
        settingItem.title = context.getString(R.string.menu_setting);
        return settingItem;
    }
}
