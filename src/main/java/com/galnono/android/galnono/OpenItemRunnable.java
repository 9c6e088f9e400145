package com.galnono.android.galnono;

import app.files.FileOptions;
import callback.DataCallback;

/**
 * Opens source in the main window's page and tells the callback (TRUE, source).
 */
class OpenItemRunnable implements Runnable {
    final PluginHost host;
    final String source;
    final FileOptions option;
    final DataCallback callback;

    OpenItemRunnable(PluginHost host, String source, FileOptions option, DataCallback callback) {
        this.host = host;
        this.source = source;
        this.option = option;
        this.callback = callback;
    }

    @Override
    public void run() {
        host.mainUi.openUrl(source, option);
        if (callback != null) {
            callback.onData(Boolean.TRUE, source);
        }
    }
}
