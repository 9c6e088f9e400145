package com.galnono.android.galnono.settings;

import android.widget.CompoundButton;

import com.galnono.android.utils.WatermarkManager;

/** The show-on-recording switch: stores its new state. */
public class WatermarkShowOnRecordingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final FooSettingVideoWatermak panel;

    public WatermarkShowOnRecordingCheckedListener(FooSettingVideoWatermak panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        WatermarkManager.setShowOnRecording(checked);
    }
}
