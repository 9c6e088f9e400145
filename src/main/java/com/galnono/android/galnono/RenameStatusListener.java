package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Hands the end of a rename task to the callback: TRUE when it succeeded, and the task result.
 */
class RenameStatusListener extends TaskEndListener {

    RenameStatusListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }
}
