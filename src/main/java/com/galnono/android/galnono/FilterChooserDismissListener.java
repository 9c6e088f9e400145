package com.galnono.android.galnono;

import callback.DataCallback;
import menu.MenuView;

/**
 * Tells the callback (FALSE, null) when the filtered file chooser closes without a choice.
 */
class FilterChooserDismissListener implements MenuView.OnDismissListener {
    final PluginHost host;
    final DataCallback callback;

    FilterChooserDismissListener(PluginHost host, DataCallback callback) {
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
