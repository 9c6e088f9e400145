package com.galnono.android.galnono;

import com.galnono.android.galnono.ui.FooFloatWndUI;
import menu.FloatWindow;

/**
 * Opens the internal page of key text (a workflow, a path) in the floating window page.
 */
class LoadIconRunnable implements Runnable {
    final PluginHost host;
    final String text;
    final FloatWindow page;

    LoadIconRunnable(PluginHost host, String text, FloatWindow page) {
        this.host = host;
        this.text = text;
        this.page = page;
    }

    @Override
    public void run() {
        if (page instanceof FooFloatWndUI) {
            host.createInternalUI(page, text, null);
        }
    }
}
