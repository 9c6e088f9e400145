package com.galnono.android.plugin;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A menu entry of a page or dialog. A primary entry is the page's main action: it is listed
 * first in the page menu.
 */
public class PluginMenuItem extends MenuItem {

    public interface ClickListener {
        void onClick(View v, String id);
    }

    public interface MenuItemClickListener extends MenuItem.Callback {
    }

    public boolean primary;

    public PluginMenuItem(String title, final ClickListener listener) {
        super(title, new Callback() {
            @Override
            public void onItemClick(View v, String data) {
                listener.onClick(v, data);
            }
        });
    }

    public PluginMenuItem(String title, Drawable icon, MenuItemClickListener listener) {
        super(title, icon, listener);
    }

    public PluginMenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public PluginMenuItem setPrimary(boolean primary) {
        this.primary = primary;
        return this;
    }

    public PluginMenuItem setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }
}
