package com.galnono.android.galnono.ui;

import android.content.Context;

import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.ViewPlugin;

/**
 * A floating window that shows one plug-in's view; refreshPlugin builds that view again from the
 * plug-in.
 */
public class FooPluginWndUI extends FooFloatWndUI {
    private ViewPlugin pluginView;

    public FooPluginWndUI(Context context, PluginItem plugin) {
        super(context);
        setCurrentWindowPlugin(plugin);
        refreshPlugin();
    }

    public void refreshPlugin() {
        if (pluginView != null) {
            pluginView.release();
        }
        pluginView = currentPlugin.createView(content);
        pluginView.setItemInfo(currentPlugin.getInfo());
        showView(pluginView.getContentView());
    }
}
