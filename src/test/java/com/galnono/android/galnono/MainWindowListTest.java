package com.galnono.android.galnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.galnono.android.StartScreen;
import com.galnono.android.modules.filemgr.FileDetailViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.files.CacheCleaner;
import app.vfs.BaseFile;

/** The main window started on a folder: detail rows with names, sizes and dates; a tap opens a subfolder, which goes to the history. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowListTest {

    @Test
    public void startedOnFolderShowsDetailRowsAndOpensSubfolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "shown");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "sub/inner.txt").toPath(), new byte[3]);
        Files.write(new File(dir, "notes.txt").toPath(), new byte[2048]);
        StartScreen.start(dir.getAbsolutePath());
        ListView list = GalnoNoMainUI.getInstance().containerManager.getCurrent().listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        FileDetailViewHolder notes = new FileDetailViewHolder(list.getChildAt(1));
        assertEquals("notes.txt", notes.nameText.getText().toString());
        assertEquals(CacheCleaner.formatSize(2048).toString(), notes.infoText.getText().toString());
        assertTrue(notes.dateText.getText().length() > 0);

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(new File(dir, "sub").getAbsolutePath(), GalnoNoMainUI.getInstance().getCurrentUrl());
        assertEquals("inner.txt", GalnoNoMainUI.getInstance().getFiles().get(0).getName());
        StringBuilder history = new StringBuilder();
        for (BaseFile f : BaseFile.createInstance("history://").list()) {
            history.append(f.getAbsolutePath()).append('|');
        }
        assertTrue(history.toString(), history.toString().contains(new File(dir, "sub").getAbsolutePath() + "|"));
    }
}
