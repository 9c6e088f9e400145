package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Tells the callback (FALSE, null) when the app chooser closes without a choice.
 */
class AppChooserDismissListener extends NoChoiceDismissListener {

    AppChooserDismissListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }
}
