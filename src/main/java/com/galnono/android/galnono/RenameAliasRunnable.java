package com.galnono.android.galnono;

import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.PluginManager;

/**
 * Gives the home item whose key is from the title to, and shows the home again.
 */
class RenameAliasRunnable implements Runnable {
    final PluginHost host;
    final String to;
    final String from;

    RenameAliasRunnable(PluginHost host, String to, String from) {
        this.host = host;
        this.to = to;
        this.from = from;
    }

    @Override
    public void run() {
        PluginItem.ItemInfo item = PluginManager.find(from);
        if (item != null) {
            item.title = to;
            GalnoNoMainUI.accessPluginArea(host.mainUi).reload(true, null);
        }
    }
}
