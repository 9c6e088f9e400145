package com.galnono.android.galnono;

import android.content.DialogInterface;
import app.files.ResourceHelper;
import com.galnono.android.dialog.ChoiceDialog;
import com.galnono.android.galnono.fvfile.R;
import common.SystemUtils;

/**
 * The "open as" choice: picture, music, video, document or other (in that order) opens path as that kind with an app of the user's choice.
 */
class OpenAsChoiceListener implements DialogInterface.OnClickListener {
    final PluginHost host;
    final ChoiceDialog dialog;
    final String path;

    OpenAsChoiceListener(PluginHost host, ChoiceDialog dialog, String path) {
        this.host = host;
        this.dialog = dialog;
        this.path = path;
    }

    static final String[] TYPES = {"image/*", "audio/*", "video/*", "text/*", "*/*"};

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
        if (which < 0 || which >= TYPES.length) {
            return;
        }
        host.startShare(SystemUtils.createViewIntent(path, TYPES[which]), true,
                ResourceHelper.getString(R.string.menu_open_with), null, false, null, null);
    }
}
