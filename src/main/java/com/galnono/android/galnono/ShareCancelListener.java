package com.galnono.android.galnono;

import com.galnono.android.galnono.ui.UrlOpener;

/**
 * Forgets the share chooser when it is cancelled, so the next share can open one.
 */
class ShareCancelListener implements UrlOpener.OnCancelListener {
    final PluginHost host;

    ShareCancelListener(PluginHost host) {
        this.host = host;
    }

    @Override
    public void onCancel() {
        host.activeOpener = null;
    }
}
