package galnono.backup;

import static app.filetask.TaskTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.galnono.android.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.files.PluginRegistry;
import app.vfs.AppFile;
import app.vfs.BaseFile;

@RunWith(RobolectricTestRunner.class)
public class BackupTaskTest {

    private AppFile app(String pkg, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(App.context.getPackageManager()).installPackage(info);
        shadowOf(App.context.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(App.context.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        PluginRegistry.PluginEntry e = new PluginRegistry.PluginEntry();
        e.packageName = pkg;
        e.label = "Example";
        e.apkPath = apk.getPath();
        e.versionName = "1.0";
        return new AppFile(e);
    }

    @Test
    public void backsUpAnAppApk() throws Exception {
        AppFile app = app("org.example.app", write(storage("apps"), "base.apk", "apk bytes"));
        File dest = storage("backup");
        BackupTask task = new BackupTask(Collections.singletonList(app), BaseFile.createInstance(dest.getPath()), null);
        task.start(false, false);
        assertTrue(task.isSucceed());
        assertEquals("apk bytes", read(new File(dest, "Example_org.example.app_1.0.apk")));
    }

    @Test
    public void splitAppBecomesACompleteZip() throws Exception {
        File apps = storage("apps");
        AppFile app = app("org.example.split", write(apps, "base.apk", "base"));
        app.getAppInfo().splitPaths = new String[]{write(apps, "split_config.apk", "split").getPath()};
        File dest = storage("backup");
        BackupTask task = new BackupTask(Collections.singletonList(app), BaseFile.createInstance(dest.getPath()), null);
        task.start(false, false);
        assertTrue(task.isSucceed());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(dest, "Example_org.example.split_1.0.apks"))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        assertEquals(Arrays.asList("base.apk", "icon.png", "split_config.apk"), names);
    }

    @Test
    public void stopDuringCopyEndsAsCancelledWithoutPartFile() throws Exception {
        AppFile app = app("org.example.app", write(storage("apps"), "base.apk", "apk bytes"));
        File dest = storage("backup");
        BackupTask task = new BackupTask(Collections.singletonList(app), BaseFile.createInstance(dest.getPath()), null) {
            @Override
            protected void addCopiedBytes(String name, long size) {
                super.addCopiedBytes(name, size);
                stop();
            }
        };
        task.start(false, false);
        assertFalse(task.isSucceed());
        assertEquals(1, task.getTaskResult().code);
        assertFalse(new File(dest, "Example_org.example.app_1.0.apk").exists());
    }
}
