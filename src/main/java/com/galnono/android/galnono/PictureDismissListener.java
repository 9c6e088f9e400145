package com.galnono.android.galnono;

import callback.DataCallback;
import menu.MenuView;

/**
 * Tells the callback (FALSE, null) when the picture chooser closes without a choice.
 */
class PictureDismissListener implements MenuView.OnDismissListener {
    final PluginHost host;
    final DataCallback callback;

    PictureDismissListener(PluginHost host, DataCallback callback) {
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
