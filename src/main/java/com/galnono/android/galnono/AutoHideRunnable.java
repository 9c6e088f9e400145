package com.galnono.android.galnono;

/**
 * Runs setAutoHide on the main thread.
 */
class AutoHideRunnable implements Runnable {
    final PluginHost host;
    final boolean autoHide;
    final boolean isTemp;

    AutoHideRunnable(PluginHost host, boolean autoHide, boolean isTemp) {
        this.host = host;
        this.autoHide = autoHide;
        this.isTemp = isTemp;
    }

    @Override
    public void run() {
        host.setAutoHide(autoHide, isTemp);
    }
}
