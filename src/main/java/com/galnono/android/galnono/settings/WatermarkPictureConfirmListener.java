package com.galnono.android.galnono.settings;

import android.view.View;

import com.galnono.android.modules.fs.ui.dialog.ChoosePictureDialog;
import com.galnono.android.utils.WatermarkManager;
import com.galnono.android.watermark.WatermarkIcon;

import app.vfs.BaseFile;

/** Confirming the picture chooser: the chosen picture becomes the watermark icon. */
public class WatermarkPictureConfirmListener implements View.OnClickListener {
    private final FooSettingVideoWatermak panel;
    private final ChoosePictureDialog dialog;

    public WatermarkPictureConfirmListener(FooSettingVideoWatermak panel, ChoosePictureDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BaseFile picture = dialog.getSelectedFile();
        // With nothing chosen the chooser stays open.
        if (picture == null) {
            return;
        }
        WatermarkManager.getInstance().setIcon(1, new WatermarkIcon(picture.getName(), 0, picture.getAbsolutePath()));
        dialog.dismiss();
    }
}
