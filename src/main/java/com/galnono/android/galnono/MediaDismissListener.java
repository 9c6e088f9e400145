package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Tells the callback (FALSE, null) when the music or video chooser closes without a choice.
 */
class MediaDismissListener extends NoChoiceDismissListener {

    MediaDismissListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }
}
