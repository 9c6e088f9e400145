package com.galnono.android.plugin;

import android.view.ViewGroup;

import com.galnono.android.App;
import com.galnono.android.dialog.ConfirmDialog;
import com.galnono.android.galnono.fvfile.R;

import app.files.FileOptions;
import app.files.ResourceHelper;
import callback.PluginListener;
import menu.TaskContext;

/**
 * One plug-in of the home area: it describes its tile (getInfo), builds the tile's view and tells
 * which view type the home list uses for it.
 */
public abstract class PluginItem {

    /**
     * What a home tile or plug-in entry is: its key (older callers name it id), title, icon,
     * colour and flags. PluginManager keeps these by key.
     */
    public static class ItemInfo {
        /** The kind of entry (AppPlugin passes 5, ShowVersionPlugin 0). */
        public int type;
        public String key;
        public String id;
        public String title;
        public String path;
        public int iconId;
        public int iconRes;
        /** A bitmap icon; when null the tile shows iconId. */
        public android.graphics.Bitmap icon;
        public String iconPath;
        public int color;
        public int iconColor;
        public int actionType;
        public String actionData;
        public int flags;
        public boolean builtIn;
        public boolean canClose;
        public boolean visible = true;
        public boolean removable;
        public boolean enabled = true;
        public boolean clickable;
        public boolean forSearch;
        public boolean forNetwork;
        public boolean hasShortcut;
        public Class pluginClass;
        boolean expanded;
        boolean opened;

        public ItemInfo() {
        }

        public ItemInfo(int type) {
            this.type = type;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        /** While the tile's page is open its title is hidden. */
        public void setOpened(boolean opened) {
            this.opened = opened;
        }

        public boolean isTitleHidden() {
            return opened;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /** Deletes the icon file that belongs to this entry, if it has one. */
        public void delete() {
            if (iconPath != null) {
                new java.io.File(iconPath).delete();
            }
        }
    }

    /** An entry below a plug-in's tile. */
    public static class SubItem {
    }

    /** A menu a page plug-in hands to its host: its actions, in order. */
    public static class MenuItem {
        public final java.util.List actions;

        public MenuItem(java.util.List actions) {
            this.actions = actions;
        }
    }

    public abstract ItemInfo getInfo();

    public abstract PluginListener getListener();

    public abstract void setListener(PluginListener listener);

    public abstract ViewPlugin createView(ViewGroup parent);

    public abstract int getViewType(FileOptions options);

    /** Plug-ins without entries below their tile keep this. */
    public SubItem getSubItem(int index) {
        return null;
    }

    public String getName() {
        return getInfo().title;
    }

    /** The path the plug-in opens; tiles without a path are known by their key. */
    public String getUrl() {
        ItemInfo info = getInfo();
        return info.path != null ? info.path : info.key != null ? info.key : info.id;
    }

    /** Asks before removing the item named title; onConfirm runs after the dialog closed. */
    public static void showDeleteConfirm(TaskContext context, String title, Runnable onConfirm) {
        final ConfirmDialog dlg = new ConfirmDialog(App.uiContext, ResourceHelper.getString(R.string.action_delete),
                ResourceHelper.getString(R.string.delete_confirm) + "\n" + title, context);
        dlg.setPositiveButton(R.string.button_confirm, v -> {
            dlg.dismiss();
            onConfirm.run();
        });
        dlg.setDefaultNegativeButton();
        dlg.show();
    }
}
