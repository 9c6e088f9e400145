package app.diskusage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galnono.android.App;
import com.galnono.android.StartScreen;
import com.galnono.android.galnono.GalnoNoMainUI;
import com.galnono.android.galnono.HomeTilesTest;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.plugin.ActionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.view.View;

import app.files.FileOptions;
import app.filetask.FileStats;
import app.vfs.BaseFile;
import remote.RemoteFilePlugin;

@RunWith(RobolectricTestRunner.class)
public class DiskUsageViewWrapperTest {

    private static void write(File dir, String name, int bytes) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[bytes]);
    }

    private static List<BaseFile> rows(DiskUsageViewWrapper view, int expected) throws Exception {
        ListAdapter adapter = ((ListView) view.getChildAt(0)).getAdapter();
        for (int i = 0; i < 200 && adapter.getCount() < expected; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<BaseFile> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add((BaseFile) adapter.getItem(i));
        }
        return list;
    }

    /** Folders come first, each group ordered by its scanned size; a delete updates the totals. */
    @Test
    public void sortsBySizeAndCountsADeletedFileAsAFile() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File root = new File(Environment.getExternalStorageDirectory(), "diskusage");
        write(root, "big/x.bin", 3000);
        write(root, "small/y.bin", 10);
        write(root, "f300.bin", 300);
        write(root, "f20.bin", 20);
        DiskUsageViewWrapper view = new DiskUsageViewWrapper(App.context);
        view.navigateTo(root.getPath());
        List<BaseFile> rows = rows(view, 4);
        List<String> names = new ArrayList<>();
        for (BaseFile f : rows) {
            names.add(f.getName());
        }
        assertEquals("[small, big, f20.bin, f300.bin]", names.toString());

        BaseFile folder = (BaseFile) rows.get(3).getExtra(DiskUsageViewWrapper.parentKey);
        FileStats stats = (FileStats) folder.getExtra("dir_stat_count");
        long files = stats.fileCount, dirs = stats.dirCount;
        view.onDeleted(folder.getPath(), Collections.singletonList(rows.get(3)));
        assertEquals(files - 1, stats.fileCount);
        assertEquals(dirs, stats.dirCount);
        assertEquals(3030, stats.totalSize);
    }

    /** A local page's menu offers Disk usage, which shows the page's folder ordered by size. */
    @Test
    public void pageMenuShowsDiskUsageOfItsFolder() throws Exception {
        StartScreen.start(null);
        File root = new File(Environment.getExternalStorageDirectory(), "pagedu");
        write(root, "big.bin", 3000);
        write(root, "small.bin", 10);
        RemoteFilePlugin plugin = new RemoteFilePlugin(App.context, BaseFile.createInstance(root.getPath()));
        FileOptions page = new FileOptions();
        page.set("plugin", plugin);
        GalnoNoMainUI.getInstance().openUrl(root.getPath(), page);
        for (Object o : plugin.getMenuView(0).actions) {
            ActionItem a = (ActionItem) o;
            if (a.title.equals(App.context.getString(R.string.disk_usage))) {
                a.callback.onItemClick(plugin.getPageView().getView(), a.title);
            }
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        HomeTilesTest.collect(shown.getWindow().getDecorView(), DiskUsageViewWrapper.class, views);
        List<String> names = new ArrayList<>();
        for (BaseFile f : rows((DiskUsageViewWrapper) views.get(0), 2)) {
            names.add(f.getName());
        }
        assertEquals("[small.bin, big.bin]", names.toString());
    }
}
