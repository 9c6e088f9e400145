package com.galnono.android.galnono;

import android.content.Intent;
import app.files.ResourceHelper;
import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;
import common.WechatHelper;
import galnono.backup.FileActions;
import java.util.List;

/**
 * Shares one video straight to WeChat (package pkg); if WeChat does not take it, the share chooser is shown.
 */
class WeChatShareRunnable implements Runnable {
    final PluginHost host;
    final List paths;
    final String pkg;

    WeChatShareRunnable(PluginHost host, List paths, String pkg) {
        this.host = host;
        this.paths = paths;
        this.pkg = pkg;
    }

    @Override
    public void run() {
        Intent intent = FileActions.createShareIntent(paths, true);
        if (intent == null) {
            return;
        }
        intent.setPackage(pkg);
        if (!WechatHelper.share(intent, App.mainShown, null, "com.tencent.mm.ui.tools.ShareImgUI", null)) {
            host.startShare(intent, false, ResourceHelper.getString(R.string.action_share_via), null, false, null, null);
        }
    }
}
