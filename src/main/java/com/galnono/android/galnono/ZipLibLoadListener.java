package com.galnono.android.galnono;

import callback.DataCallback;

/**
 * Passes the outcome of loading the native zip library on to the callback.
 */
class ZipLibLoadListener implements DataCallback {
    final PluginHost host;
    final DataCallback callback;

    ZipLibLoadListener(PluginHost host, DataCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onData(Object ok, Object detail) {
        if (callback != null) {
            callback.onData(ok, detail);
        }
    }
}
