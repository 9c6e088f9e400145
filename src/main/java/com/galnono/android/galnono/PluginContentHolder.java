package com.galnono.android.galnono;

import android.content.Context;
import android.widget.FrameLayout;

import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.ViewPlugin;

import callback.ContentHolder;

/**
 * Holds the view of one plug-in, built from it, under the plug-in's name.
 */
public class PluginContentHolder extends FrameLayout implements ContentHolder {
    final String name;
    final PluginItem plugin;
    final ViewPlugin view;

    public PluginContentHolder(Context context, String name, PluginItem plugin) {
        super(context);
        this.name = name;
        this.plugin = plugin;
        view = plugin.createView(this);
        view.setItemInfo(plugin.getInfo());
        addView(view.getContentView());
    }

    public String getName() {
        return name;
    }

    public PluginItem getPlugin() {
        return plugin;
    }
}
