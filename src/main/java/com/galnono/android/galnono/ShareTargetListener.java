package com.galnono.android.galnono;

import android.content.Intent;
import android.graphics.Bitmap;
import app.files.PluginRegistry;
import callback.ShareCallback;
import com.galnono.android.galnono.ui.UrlOpener;
import java.util.ArrayList;

/**
 * The app picked in the share chooser: a share ("share via") is remembered as the last share target, then the intent goes to that app with the files.
 */
class ShareTargetListener implements UrlOpener.OnTargetListener {
    final PluginHost host;
    final boolean needConfirm;
    final String url;
    final boolean isShare;
    final Intent intent;
    final ArrayList selection;
    final Bitmap bitmap;
    final UrlOpener opener;
    final ShareCallback callback;

    ShareTargetListener(PluginHost host, boolean needConfirm, String url, boolean isShare, Intent intent, ArrayList selection, Bitmap bitmap, UrlOpener opener, ShareCallback callback) {
        this.host = host;
        this.needConfirm = needConfirm;
        this.url = url;
        this.isShare = isShare;
        this.intent = intent;
        this.selection = selection;
        this.bitmap = bitmap;
        this.opener = opener;
        this.callback = callback;
    }

    @Override
    public void onTarget(PluginRegistry.ResolverInfo target) {
        host.activeOpener = null;
        if (isShare && FVMainUIService.getInstance() != null) {
            FVMainUIService.getInstance().getShareHistory().add(target.packageName + "," + target.className);
        }
        host.startActivityFromIntent(intent, target, selection, !needConfirm, bitmap, 0);
        if (callback != null) {
            callback.onShared(target.packageName);
        }
    }
}
