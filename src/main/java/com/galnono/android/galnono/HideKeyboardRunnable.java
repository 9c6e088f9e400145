package com.galnono.android.galnono;

/**
 * Runs hideKeyboard on the main thread.
 */
class HideKeyboardRunnable implements Runnable {
    final PluginHost host;

    HideKeyboardRunnable(PluginHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.hideKeyboard();
    }
}
