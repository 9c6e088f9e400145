package com.galnono.android.galnono;

import callback.DataCallback;
import menu.MenuView;

/**
 * Tells the callback (FALSE, null) when a chooser closes without a choice.
 */
abstract class NoChoiceDismissListener implements MenuView.OnDismissListener {
    final PluginHost host;
    final DataCallback callback;

    NoChoiceDismissListener(PluginHost host, DataCallback callback) {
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
