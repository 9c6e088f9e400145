/*
 * Contract that HomeViewPlugin implements: item info, icon, icon background and color feed the
 * content view, and dispatchEvent forwards events to its host.
 */
package com.galnono.android.plugin;

import android.graphics.Bitmap;
import android.view.View;

import app.files.FileOptions;

public interface ViewPlugin {

    void setItemInfo(PluginItem.ItemInfo info);

    void setIcon(Bitmap bmp);

    void setIconBackground(Bitmap bmp);

    View getContentView();

    void release();

    void dispatchEvent(FileOptions data);

    void setColor(int color);
}
