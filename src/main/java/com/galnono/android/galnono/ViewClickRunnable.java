package com.galnono.android.galnono;

import android.view.View;

/**
 * Clicks a view on the main thread.
 */
class ViewClickRunnable implements Runnable {
    final PluginHost host;
    final View view;

    ViewClickRunnable(PluginHost host, View view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public void run() {
        view.performClick();
    }
}
