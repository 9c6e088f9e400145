package com.galnono.android.galnono;

import android.graphics.Bitmap;
import com.galnono.android.galnono.settings.BackgroundSettings;

/**
 * Takes the picture BackgroundSettings loaded as the main window's background.
 */
class BackgroundLoadListener implements BackgroundSettings.LoadListener {
    final PluginHost host;

    BackgroundLoadListener(PluginHost host) {
        this.host = host;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        BackgroundSettings.getInstance().setBackground(bitmap, true);
        FVMainUIService.getInstance().applyBackground();
    }
}
