package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Tells the callback (FALSE, null) when the file chooser closes without a choice.
 */
class FileChooserDismissListener extends NoChoiceDismissListener {

    FileChooserDismissListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }
}
