package app.filelist.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.galnono.android.modules.filemgr.FileDetailViewHolder;
import com.galnono.android.modules.filemgr.FileViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.CacheCleaner;
import app.vfs.BaseFile;

@RunWith(RobolectricTestRunner.class)
public class FileDetailAdapterTest {
    @Test
    public void bindsTheEntriesOfARealFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "docs");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "notes.txt"))) {
            out.write(new byte[1234]);
        }
        new File(dir, "sub").mkdir();
        List<BaseFile> files = new ArrayList<>();
        for (File child : dir.listFiles())
            files.add(BaseFile.createInstance(child.getAbsolutePath()));

        Context ctx = RuntimeEnvironment.getApplication();
        FileDetailAdapter adapter = new FileDetailAdapter(ctx);
        View row = adapter.createView(new FrameLayout(ctx));
        FileViewHolder holder = adapter.createViewHolder(row);
        for (BaseFile f : files) {
            adapter.bind(holder, f);
            FileDetailViewHolder h = (FileDetailViewHolder) holder;
            assertEquals(f.getName(), h.nameText.getText().toString());
            assertTrue(row.getTag() == f);
            if (f.isDir()) {
                assertEquals(ctx.getString(com.galnono.android.galnono.fvfile.R.string.folder), h.infoText.getText().toString());
            } else {
                assertEquals(CacheCleaner.formatSize(1234).toString(), h.infoText.getText().toString());
                assertEquals("txt", h.extText.getText().toString());
            }
            assertTrue(h.dateText.getText().length() > 0);
        }
    }

    @Test
    public void hiddenNamesAreDrawnFaded() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), ".hidden");
        f.createNewFile();
        Context ctx = RuntimeEnvironment.getApplication();
        FileListItemAdapter adapter = new FileListItemAdapter(ctx);
        FileViewHolder holder = adapter.createViewHolder(adapter.createView(new FrameLayout(ctx)));
        adapter.bind(holder, BaseFile.createInstance(f.getAbsolutePath()));
        assertEquals(0.3f, holder.iconView.getAlpha(), 0.001f);
        assertEquals(View.GONE, holder.countText.getVisibility());
    }
}
