package com.galnono.android.plugin;

import android.graphics.drawable.Drawable;

/**
 * An entry of a path menu: a MenuItem that can carry a second line and a divider below it.
 */
public class PopupItem extends MenuItem {
    public interface OnItemClickListener extends MenuItem.Callback {
    }

    public PopupItem(String title, OnItemClickListener listener) {
        super(title, listener);
    }

    public PopupItem(String title, Drawable icon, OnItemClickListener listener) {
        super(title, icon, listener);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PopupItem setDivider(boolean divider) {
        this.divider = divider;
        return this;
    }
}
