package com.galnono.android.galnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.galnono.android.App;
import com.galnono.android.StartScreen;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.modules.filemgr.FileDetailViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.files.CacheCleaner;
import app.files.PathUtils2;
import app.vfs.BaseFile;

/**
 * The main window started on a folder: detail rows with names, sizes and dates; a tap opens a
 * subfolder, which goes to the history; the history's own order; a missing folder; the storage roots.
 */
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

    static String paths(List<BaseFile> files) {
        StringBuilder b = new StringBuilder();
        for (BaseFile f : files) {
            b.append(f.getAbsolutePath()).append('|');
        }
        return b.toString();
    }

    @Test
    public void historyPageKeepsNewestFirst() throws Exception {
        File alpha = new File(Environment.getExternalStorageDirectory(), "alpha");
        File zeta = new File(Environment.getExternalStorageDirectory(), "zeta");
        alpha.mkdirs();
        zeta.mkdirs();
        StartScreen.start(alpha.getAbsolutePath());
        Thread.sleep(5);
        GalnoNoMainUI.getInstance().openUrl(zeta.getAbsolutePath(), null);
        GalnoNoMainUI.getInstance().openUrl("history://", null);
        String history = paths(GalnoNoMainUI.getInstance().getFiles());
        assertTrue(history, history.startsWith(zeta.getAbsolutePath() + "|" + alpha.getAbsolutePath() + "|"));
    }

    @Test
    public void missingFolderShowsMessageAndOnlyListedFoldersGoToHistory() {
        String missing = new File(Environment.getExternalStorageDirectory(), "gone").getAbsolutePath();
        StartScreen.start(missing);
        GalnoNoMainUI ui = GalnoNoMainUI.getInstance();
        assertEquals(App.context.getString(R.string.file_no_exist), ui.containerManager.getCurrent().emptyView.getText().toString());
        assertTrue(HomeTilesTest.texts(ui).contains(missing + "|"));
        ui.openUrl("storage://", null);
        ui.openUrl("history://", null);
        String history = paths(BaseFile.createInstance("history://").list());
        assertFalse(history, history.contains(missing + "|"));
        assertFalse(history, history.contains("://|"));
    }

    @Test
    public void storageRootsListVolumesAndUsbDevices() throws Exception {
        File backing = Files.createTempDirectory("otg").toFile();
        new File(backing, "stick").mkdirs();
        System.setProperty("usb.otg.dir", backing.getAbsolutePath());
        StartScreen.start("storage://");
        String volume = PathUtils2.getLocalStorageFiles(false, false).get(0).getAbsolutePath();
        String roots = paths(GalnoNoMainUI.getInstance().getFiles());
        assertTrue(roots, roots.startsWith("/|" + volume + "|"));
        assertTrue(roots, roots.contains("usb://stick|"));
        // the device unplugged: the volumes still list
        System.setProperty("usb.otg.dir", new File(backing, "unplugged").getAbsolutePath());
        GalnoNoMainUI.getInstance().refresh();
        roots = paths(GalnoNoMainUI.getInstance().getFiles());
        assertTrue(roots, roots.startsWith("/|" + volume + "|"));
        assertFalse(roots, roots.contains("usb://"));
    }
}
