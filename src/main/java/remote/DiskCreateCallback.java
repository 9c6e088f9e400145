/*
 * Handles the outcome of the OAuth login dialog opened by RemoteFilePlugin.createNetdisk. On
 * success it swaps the plugin's file and posts DiskCreatedRunnable to rebuild the home item and
 * reopen the page. On failure it shows a toast.
 */
package remote;

import com.galnono.android.AppSettings;
import com.galnono.android.file.fv.netdisk.OAuthLoginDialog;

import app.files.FileOptions;
import app.files.Logger;
import app.files.Toast;

import app.vfs.BaseFile;

import com.galnono.android.galnono.fvfile.R;

/**
 * OAuth listener for a netdisk. The answered flag decides whether dismissing the dialog closes
 * the page.
 */
class DiskCreateCallback implements OAuthLoginDialog.OAuthLoginListener {
    boolean answered;
    final RemoteFilePlugin plugin;
    final FileOptions options;

    DiskCreateCallback(RemoteFilePlugin plugin, FileOptions params) {
        this.plugin = plugin;
        options = params;
        answered = false;
    }

    @Override
    public void onLoginSuccess(BaseFile file) {
        Logger.debug("", "###############netdisk create disk succeed");
        answered = true;
        // Drops the name stored under the placeholder path, so it must run while plugin.file still
        // holds that path, before the next line replaces it.
        AppSettings.getInstance().removeAccountName(plugin.file.getAbsolutePath());
        plugin.file = file;
        // The item swap and page reopen are posted to the app handler rather than run inline.
        com.galnono.android.App.handler.post(new DiskCreatedRunnable(this, file));
    }

    @Override
    public void onLoginFailed() {
        Logger.debug("", "###############netdisk create disk failed");
        answered = true;
        Toast.show(R.string.task_fail, 1);
    }

    @Override
    public void onDismiss() {
        if (!answered) {
            com.galnono.android.App.controller.dismiss();
        }
    }
}
