package com.galnono.android.galnono.settings;

import android.view.View;

/** The panel's back button: closes the panel. */
public class WatermarkBackClickListener implements View.OnClickListener {
    private final FooSettingVideoWatermak panel;

    public WatermarkBackClickListener(FooSettingVideoWatermak panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.dismiss();
    }
}
