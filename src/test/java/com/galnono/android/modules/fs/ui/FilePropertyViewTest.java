package com.galnono.android.modules.fs.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.vfs.BaseFile;

@RunWith(RobolectricTestRunner.class)
public class FilePropertyViewTest {

    private static File write(File dir, String name, int bytes) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[bytes]);
        return f;
    }

    private FilePropertyView view() {
        FilePropertyView v = (FilePropertyView) LayoutInflater.from(App.context).inflate(R.layout.file_property_view, null);
        v.initViews();
        return v;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A folder's panel scans it and shows its file and folder counts (the folder itself included) and its size, in units and exact. */
    @Test
    public void folderShowsCountsAndSize() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File dir = new File(Environment.getExternalStorageDirectory(), "propview/folder");
        write(dir, "a.txt", 2000);
        write(dir, "sub/b.mp3", 50);
        FilePropertyView v = view();
        v.showFile(BaseFile.createInstance(dir.getPath()), false);
        String size = "";
        for (int i = 0; i < 100 && !size.contains("2,050"); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            size = text(v, R.id.property_type_size);
        }
        assertEquals("2.0 KB (2,050 bytes)", size);
        String contains = ((TextView) ((android.view.ViewGroup) v.findViewById(R.id.v_file_contains)).getChildAt(0)).getText().toString()
                + ((TextView) ((android.view.ViewGroup) v.findViewById(R.id.v_file_contains)).getChildAt(1)).getText().toString();
        assertTrue(contains, contains.contains("Files: 2") && contains.contains("Folders: 2"));
    }

    /** One plain file counts as one file and no folder, and its checksum row goes when a folder follows. */
    @Test
    public void singleFileCountsAsFileAndRowsDoNotGoStale() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File dir = new File(Environment.getExternalStorageDirectory(), "propview/single");
        File f = write(dir, "c.txt", 7);
        FilePropertyView v = view();
        final long[] got = new long[2];
        v.setOnFileCountUpdateListener(new FilePropertyView.OnFileCountUpdateListener() {
            @Override
            public void onFileCountUpdate(List<BaseFile> files, long size, long count, long folders) {
                got[0] = count;
                got[1] = folders;
            }
        });
        v.showFile(BaseFile.createInstance(f.getPath()), false);
        assertEquals(1, got[0]);
        assertEquals(0, got[1]);
        assertEquals(View.VISIBLE, v.findViewById(R.id.row_checksum).getVisibility());
        v.showFile(BaseFile.createInstance(dir.getPath()), false);
        assertEquals(View.GONE, v.findViewById(R.id.row_checksum).getVisibility());
        v.onDestroy();
    }

    /** Editing a file's permissions outside root mode is refused with a message, and no dialog opens. */
    @Test
    public void permissionEditWithoutRootIsRefused() throws Exception {
        // Outside the storage volumes, where a file's permission is read and shown.
        File dir = Files.createTempDirectory("propperm").toFile();
        dir.deleteOnExit();
        File f = write(dir, "p.txt", 1);
        f.deleteOnExit();
        BaseFile file = BaseFile.createInstance(f.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        App.rootMode = false;
        FilePropertyView v = view();
        v.showFile(file, false);
        assertEquals(View.VISIBLE, v.findViewById(R.id.row_perm).getVisibility());
        v.findViewById(R.id.iv_edit_permission).performClick();
        assertEquals(App.context.getString(R.string.need_open_root_explorer), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        v.onDestroy();
    }
}
