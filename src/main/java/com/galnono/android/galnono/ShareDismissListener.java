package com.galnono.android.galnono;

import menu.MenuView;

/**
 * Forgets the share chooser when it closes, so the next share can open one.
 */
class ShareDismissListener implements MenuView.OnDismissListener {
    final PluginHost host;

    ShareDismissListener(PluginHost host) {
        this.host = host;
    }

    @Override
    public void onDismiss() {
        host.activeOpener = null;
    }
}
