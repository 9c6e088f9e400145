package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Tells the callback (FALSE, null) when the filtered file chooser closes without a choice.
 */
class FilterChooserDismissListener extends NoChoiceDismissListener {

    FilterChooserDismissListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }
}
