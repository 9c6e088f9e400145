package com.galnono.android.galnono;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adds a view to the home at index (at the end when index is out of range).
 */
class AddViewRunnable implements Runnable {
    final PluginHost host;
    final View view;
    final int index;

    AddViewRunnable(PluginHost host, View view, int index) {
        this.host = host;
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        PluginArea area = GalnoNoMainUI.accessPluginArea(host.mainUi);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        area.addView(view, index < 0 || index > area.getChildCount() ? area.getChildCount() : index);
    }
}
