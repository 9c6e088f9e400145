package com.galnono.android.galnono.settings;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.galnono.android.App;
import com.galnono.android.galnono.HomeTilesTest;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.utils.WatermarkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.mediascan.ScanFolderManager;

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

    /** The icon list's last entry lists the picture library; the picture chosen and confirmed becomes the icon. */
    @Test
    public void pictureChosenBecomesTheIcon() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File picture = new File(dir, "logo.png");
        Files.write(picture.toPath(), new byte[]{1});
        ScanFolderManager.getInstance().load();
        ScanFolderManager.getInstance().addFolder(dir.getPath(), false);
        FooSettingVideoWatermak panel = (FooSettingVideoWatermak) LayoutInflater.from(App.context)
                .inflate(R.layout.foo_setting_video_watermark, null);
        panel.initViews();
        panel.findViewById(R.id.watermark_icon).performClick();
        List<View> lists = new ArrayList<>();
        HomeTilesTest.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, lists);
        ListView icons = (ListView) lists.get(0);
        icons.performItemClick(null, icons.getCount() - 1, 0);

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(chooser).getView();
        int logo = -1;
        for (int i = 0; i < 200 && logo < 0; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            // other tests' scan folders may list pictures too
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                logo = "logo.png".equals(list.getAdapter().getItem(j)) ? j : logo;
            }
        }
        assertTrue(logo >= 0);
        // OK with no picture chosen keeps the chooser open
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(chooser.isShowing());
        list.setItemChecked(logo, true);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(chooser.isShowing());
        assertEquals(picture.getPath(), WatermarkManager.getInstance().getIcon(1).path);
    }
}
