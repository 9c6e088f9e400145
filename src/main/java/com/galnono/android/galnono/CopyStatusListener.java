package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Hands the end of a copy or move task to the callback: TRUE when it succeeded, and the task result.
 */
class CopyStatusListener extends TaskEndListener {

    CopyStatusListener(PluginHost host, DataCallback callback) {
        super(host, callback);
    }
}
