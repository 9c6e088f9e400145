package com.galnono.android.modules.fs.ui.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.modules.filemgr.FileDetailViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.files.CacheCleaner;

/** A file list opened on a real folder, in the detail rows and after the switch to one-line rows (mode 2). */
@RunWith(RobolectricTestRunner.class)
public class ViewModesTest {

    /** Lays the list out as a window would and reads the holder views of its shown row i. */
    private static FileDetailViewHolder row(FileListView v, int i) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return new FileDetailViewHolder(v.listView.getChildAt(i));
    }

    @Test
    public void folderShowsDetailRowsThenOneLineRows() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File dir = new File(Environment.getExternalStorageDirectory(), "modes");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "notes.txt").toPath(), new byte[1234]);
        Context ctx = RuntimeEnvironment.getApplication();
        FileListView v = new FileListView(ctx);
        v.navigateTo(dir.getAbsolutePath());
        while (v.isLoading()) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        FileDetailViewHolder sub = row(v, 0);
        FileDetailViewHolder notes = row(v, 1);
        assertEquals(2, v.listView.getChildCount());
        assertEquals("sub", sub.nameText.getText().toString());
        assertEquals(ctx.getString(R.string.folder), sub.infoText.getText().toString());
        assertEquals("notes.txt", notes.nameText.getText().toString());
        assertEquals(CacheCleaner.formatSize(1234).toString(), notes.infoText.getText().toString());
        assertTrue(notes.dateText.getText().length() > 0);

        v.setViewMode(2);
        FileDetailViewHolder line = row(v, 1);
        assertNull(line.dateText);
        assertEquals("notes.txt", line.nameText.getText().toString());
    }
}
