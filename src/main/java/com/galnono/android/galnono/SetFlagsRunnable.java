package com.galnono.android.galnono;

/**
 * Runs setFlags on the main thread.
 */
class SetFlagsRunnable implements Runnable {
    final PluginHost host;
    final boolean isShown;
    final boolean isTemp;
    final boolean needAnim;

    SetFlagsRunnable(PluginHost host, boolean isShown, boolean isTemp, boolean needAnim) {
        this.host = host;
        this.isShown = isShown;
        this.isTemp = isTemp;
        this.needAnim = needAnim;
    }

    @Override
    public void run() {
        host.setFlags(isShown, isTemp, needAnim);
    }
}
