package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Tells the callback (FALSE, null) when the picture chooser closes without a choice.
 */
class PictureDismissListener extends NoChoiceDismissListener {

    PictureDismissListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }
}
