package com.galnono.android.galnono.settings;

import android.view.View;

/** The icon row: offers the icons to choose from. */
public class WatermarkIconClickListener implements View.OnClickListener {
    private final FooSettingVideoWatermak panel;

    public WatermarkIconClickListener(FooSettingVideoWatermak panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.showIconChooser();
    }
}
