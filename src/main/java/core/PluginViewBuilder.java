package core;

import android.content.Context;
import android.view.ViewGroup;

import com.galnono.android.plugin.HomeViewPlugin;
import com.galnono.android.plugin.Plugin;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.ViewPlugin;

import registry.PluginRegistry;

/**
 * Builds the home tile of the built-in plug-in named name from its PluginEntry in PluginRegistry.
 */
public class PluginViewBuilder {
    final Context context;
    final ViewGroup parent;
    final Object data;
    final String name;
    int layoutId;

    public PluginViewBuilder(Context context, ViewGroup parent, Object data, String name) {
        this.context = context;
        this.parent = parent;
        this.data = data;
        this.name = name;
    }

    /** The kind of tile layout; every kind is drawn as a home tile here. */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /** The tile, with title and icon of the entry; null when no visible entry has that name. */
    public ViewPlugin build() {
        for (Object o : PluginRegistry.items) {
            Plugin.PluginEntry entry = (Plugin.PluginEntry) o;
            if (name.equals(entry.name) && entry.isVisible()) {
                // Hide on the tile hides the entry, which outlives this tile's item.
                PluginItem.ItemInfo info = new PluginItem.ItemInfo(entry.type) {
                    @Override
                    public void setVisible(boolean visible) {
                        super.setVisible(visible);
                        entry.setVisible(visible);
                    }
                };
                info.key = entry.name;
                info.title = entry.title;
                info.icon = entry.icon;
                info.iconId = entry.id;
                info.enabled = entry.enabled;
                info.visible = entry.isVisible();
                HomeViewPlugin view = new HomeViewPlugin();
                view.setParentView(parent);
                view.setItemInfo(info);
                return view;
            }
        }
        return null;
    }
}
