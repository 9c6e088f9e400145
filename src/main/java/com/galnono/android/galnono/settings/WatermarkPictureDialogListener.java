package com.galnono.android.galnono.settings;

import android.content.DialogInterface;

import com.galnono.android.utils.WatermarkManager;

/** When the picture chooser closes, the icon row shows the icon now set. */
public class WatermarkPictureDialogListener implements DialogInterface.OnDismissListener {
    private final FooSettingVideoWatermak panel;

    public WatermarkPictureDialogListener(FooSettingVideoWatermak panel) {
        this.panel = panel;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        WatermarkManager m = WatermarkManager.getInstance();
        panel.watermarkIconItem.setIcon(m.loadIcon(m.getIcon(1), 1));
    }
}
