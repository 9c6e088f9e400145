package app.ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.galnono.HomeTilesTest;
import com.galnono.android.modules.fs.ui.widget.FileSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.vfs.BaseFile;
import menu.TaskContext;

@RunWith(RobolectricTestRunner.class)
public class SelectableFileDialogTest {

    /** Only folders are listed, and select-all selects every one of them. */
    @Test
    public void selectAllPicksEveryFolder() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File root = new File(Environment.getExternalStorageDirectory(), "selectable");
        new File(root, "one").mkdirs();
        new File(root, "two").mkdirs();
        Files.write(new File(root, "file.txt").toPath(), new byte[3]);
        SelectableFileDialog dialog = new SelectableFileDialog(App.context, root.getPath(), new TaskContext(App.context));
        dialog.fileView.navigateTo(root.getPath());
        ListView list = (ListView) dialog.fileView.getChildAt(0);
        for (int i = 0; i < 200 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(dialog.getSelectedFiles(false).isEmpty());
        dialog.fileView.getSelector().perform(FileSelector.Action.SELECT_ALL);
        List<BaseFile> picked = dialog.getSelectedFiles(false);
        assertEquals(2, picked.size());
        assertTrue(picked.get(0).isDir() && picked.get(1).isDir());
    }

    /** Interval select is offered only when the selected rows leave a gap to fill. */
    @Test
    public void intervalSelectNeedsAGap() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File root = new File(Environment.getExternalStorageDirectory(), "interval");
        for (String name : new String[]{"a", "b", "c"}) {
            new File(root, name).mkdirs();
        }
        SelectableFileDialog dialog = new SelectableFileDialog(App.context, root.getPath(), new TaskContext(App.context));
        dialog.fileView.navigateTo(root.getPath());
        ListView list = (ListView) dialog.fileView.getChildAt(0);
        for (int i = 0; i < 200 && list.getAdapter().getCount() < 3; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View interval = ((ViewGroup) dialog.titleView.getParent()).getChildAt(1);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        assertFalse(interval.isEnabled());
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        assertTrue(interval.isEnabled());
        interval.performClick();
        assertEquals(3, dialog.getSelectedFiles(false).size());
        assertFalse(interval.isEnabled());
    }

    /** Picks the row of the title's path popup whose text ends with text. */
    private static void pick(SelectableFileDialog dialog, String text) {
        dialog.titleView.performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<View> rows = new ArrayList<>();
        HomeTilesTest.collect(popup.getContentView(), TextView.class, rows);
        for (View r : rows)
            if (((TextView) r).getText().toString().endsWith(text)) {
                r.performClick();
                return;
            }
        throw new AssertionError(text + " not in " + HomeTilesTest.texts(popup.getContentView()));
    }

    /** The title's path popup starts at the folder shown; a parent picked there is listed, the clipboard (no folder) changes nothing. */
    @Test
    public void pathPopupOpensThePickedFolder() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File root = new File(Environment.getExternalStorageDirectory(), "popup");
        new File(root, "inner/deep").mkdirs();
        new File(root, "side").mkdirs();
        SelectableFileDialog dialog = new SelectableFileDialog(App.context, root.getPath() + "/inner", new TaskContext(App.context));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        pick(dialog, "inner");
        assertEquals(root.getPath() + "/inner", dialog.fileView.getCurrentPath());
        pick(dialog, "|--popup");
        ListView list = (ListView) dialog.fileView.getChildAt(0);
        for (int i = 0; i < 200 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(root.getPath(), dialog.fileView.getCurrentPath());
        assertEquals(2, list.getAdapter().getCount());
        pick(dialog, App.context.getString(com.galnono.android.galnono.fvfile.R.string.clipboard));
        assertEquals(root.getPath(), dialog.fileView.getCurrentPath());
    }
}
