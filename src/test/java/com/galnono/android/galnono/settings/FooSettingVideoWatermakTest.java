package com.galnono.android.galnono.settings;

import static org.junit.Assert.*;

import android.view.LayoutInflater;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.utils.WatermarkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FooSettingVideoWatermakTest {

    /** Tapping the show-on-recording row flips the stored setting; the panel shows the stored text. */
    @Test
    public void showOnRecordingRowFlipsTheSetting() {
        WatermarkManager.getInstance().setText(1, "cam 1");
        FooSettingVideoWatermak panel = (FooSettingVideoWatermak) LayoutInflater.from(App.context)
                .inflate(R.layout.foo_setting_video_watermark, null);
        panel.initViews();
        boolean before = WatermarkManager.isShowOnRecording();
        panel.findViewById(R.id.show_on_recording).performClick();
        assertEquals(!before, WatermarkManager.isShowOnRecording());
        android.widget.TextView desc = (android.widget.TextView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                panel.findViewById(R.id.watermark_txt)).getChildAt(1)).getChildAt(1);
        assertEquals("cam 1", desc.getText().toString());
    }
}
