package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Tells the callback (FALSE, null) when the bookmark chooser closes without a choice.
 */
class BookmarkDismissListener extends NoChoiceDismissListener {

    BookmarkDismissListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }
}
