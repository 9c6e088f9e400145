/*
 * Completes a successful netdisk login on the app handler and reopens the plugin's page at the new
 * file's path.
 */
package remote;

import app.vfs.BaseFile;

class DiskCreatedRunnable implements Runnable {
    final DiskCreateCallback callback;
    final BaseFile file;

    DiskCreatedRunnable(DiskCreateCallback callback, BaseFile file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void run() {
        // getCurrentItem still returns the old cached item here, so refreshFileItem must come
        // after the swap.
        com.galnono.android.App.controller.swapItems(callback.plugin.getCurrentItem(), RemoteFilePlugin.buildFileItem(file));
        callback.plugin.refreshFileItem();
        callback.options.putString("url", callback.plugin.file.getAbsolutePath());
        callback.plugin.page.open(callback.options);
    }
}
