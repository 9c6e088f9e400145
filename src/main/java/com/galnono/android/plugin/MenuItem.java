package com.galnono.android.plugin;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a ListPopup: a title, an optional icon and description, and what a click does.
 */
public class MenuItem {
    public interface Callback {
        void onItemClick(View v, String data);
    }

    public String title;
    public Drawable icon;
    public String description;
    public boolean divider;
    public boolean enabled = true;
    public Callback callback;

    public MenuItem(String title, Callback callback) {
        this(title, null, callback);
    }

    public MenuItem(String title, Drawable icon, Callback callback) {
        this.title = title;
        this.icon = icon;
        this.callback = callback;
    }
}
