package com.galnono.android.galnono.settings;

import android.view.View;

import com.galnono.android.utils.WatermarkManager;

/** A tap on the show-on-recording row flips its switch (whose listener stores it). */
public class WatermarkShowOnRecordingClickListener implements View.OnClickListener {
    private final FooSettingVideoWatermak panel;

    public WatermarkShowOnRecordingClickListener(FooSettingVideoWatermak panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.showOnRecordingItem.setChecked(!WatermarkManager.isShowOnRecording());
    }
}
