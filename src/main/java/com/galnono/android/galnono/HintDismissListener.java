package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Tells the callback (FALSE, null) when the workflow select dialog closes without a choice.
 */
class HintDismissListener extends NoChoiceDismissListener {

    HintDismissListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }
}
