package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Builds the home tiles again from the plug-in items and tells the callback how many tiles there are.
 */
class ApplyItemRunnable implements Runnable {
    final PluginHost host;
    final DataCallback callback;

    ApplyItemRunnable(PluginHost host, DataCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void run() {
        PluginArea area = GalnoNoMainUI.accessPluginArea(host.mainUi);
        area.reload(true, null);
        if (callback != null) {
            callback.onData(Boolean.TRUE, area.getTiles().size());
        }
    }
}
