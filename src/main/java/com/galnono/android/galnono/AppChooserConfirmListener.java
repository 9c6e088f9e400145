package com.galnono.android.galnono;

import android.view.View;
import app.files.PluginRegistry;
import callback.DataCallback;
import chooser.AppChooser;
import java.util.ArrayList;

/**
 * The positive button of the app chooser: sends the chooser's intent to the picked app and hands that app to the callback (TRUE, package name).
 */
class AppChooserConfirmListener implements View.OnClickListener {
    final PluginHost host;
    final AppChooser dialog;
    final DataCallback callback;

    AppChooserConfirmListener(PluginHost host, AppChooser dialog, DataCallback callback) {
        this.host = host;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        PluginRegistry.ResolverInfo app = dialog.getChosen();
        if (app == null) {
            return;
        }
        dialog.close();
        if (dialog.getIntent() != null) {
            host.sendIntent(dialog.getIntent(), app, dialog.getFiles() == null ? null : new ArrayList(dialog.getFiles()), false, null);
        }
        callback.onData(Boolean.TRUE, app.packageName);
    }
}
