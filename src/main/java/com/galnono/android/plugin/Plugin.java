package com.galnono.android.plugin;

import android.graphics.Bitmap;

import registry.PluginRegistry;

/**
 * The built-in plug-ins that draw their own home tile (the favourites): each has one PluginEntry.
 */
public class Plugin {
    /**
     * A built-in plug-in's tile: its name, title, icon and state. Every entry made is kept in
     * PluginRegistry.items, where tile builders find it by name.
     */
    public static class PluginEntry {
        public final int type;
        public String name;
        public String title;
        public Bitmap icon;
        public int id;
        public boolean enabled;
        boolean open;
        boolean visible = true;
        boolean loading;

        public PluginEntry(int type) {
            this.type = type;
            PluginRegistry.items.add(this);
        }

        public boolean isLoading() {
            return loading;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public boolean isOpen() {
            return open;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
