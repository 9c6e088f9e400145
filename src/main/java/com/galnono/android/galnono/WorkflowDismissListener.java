package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Tells the callback (FALSE, null) when the workflow chooser closes without a choice.
 */
class WorkflowDismissListener extends NoChoiceDismissListener {

    WorkflowDismissListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }
}
