package com.galnono.android.galnono;

import com.galnono.android.galnono.settings.FooSettingShortcutGroup;

/**
 * Opens the shortcut picked in a shortcut group in the main window.
 */
class ShortcutGroupListener implements FooSettingShortcutGroup.OnShortcutListener {
    final PluginHost host;

    ShortcutGroupListener(PluginHost host) {
        this.host = host;
    }

    @Override
    public void onShortcut(String path) {
        FVMainUIService.getInstance().ensureShown(true, true);
        host.mainUi.openUrl(path, null);
    }
}
