package com.galnono.android.galnono;

import callback.DataCallback;
import menu.MenuView;

/**
 * Tells the callback (FALSE, null) when the file chooser closes without a choice.
 */
class FileChooserDismissListener implements MenuView.OnDismissListener {
    final PluginHost host;
    final DataCallback callback;

    FileChooserDismissListener(PluginHost host, DataCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        if (callback != null) {
            callback.onData(Boolean.FALSE, null);
        }
    }
}
