package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Hands the end of a delete task to the callback: TRUE when it succeeded, and the task result.
 */
class DeleteStatusListener extends TaskEndListener {

    DeleteStatusListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }
}
