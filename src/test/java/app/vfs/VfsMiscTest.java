package app.vfs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.galnono.android.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.vfs2.LocalSearchAllFile;

/** app://, action://, widget:// and the search-all root. */
@RunWith(RobolectricTestRunner.class)
public class VfsMiscTest {

    /** Installs pkg with a launcher activity, as the apps lists read installed apps. */
    public static void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        pi.applicationInfo.publicSourceDir = pi.applicationInfo.sourceDir;
        shadowOf(App.context.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(App.context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(App.context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void appsRootListsInstalledApps() throws Exception {
        install("org.example.notes");
        List<String> paths = new ArrayList<>();
        for (BaseFile f : BaseFile.createInstance("app://").list()) {
            paths.add(f.getPath());
        }
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.contains("org.example.notes")));
    }

    @Test
    public void widgetEntriesKeepTheWidgetScheme() {
        BaseFile root = BaseFile.createInstance("widget://");
        assertEquals("widget://", root.getPath());
        assertTrue(BaseFile.createInstance(root.getPath()) instanceof WidgetFile);
    }

    @Test
    public void searchAllRootListsLocalAndUsbRoots() throws Exception {
        File backing = Files.createTempDirectory("otg").toFile();
        new File(backing, "stick").mkdirs();
        System.setProperty("usb.otg.dir", backing.getAbsolutePath());
        List<String> paths = new ArrayList<>();
        for (BaseFile f : new LocalSearchAllFile().list()) {
            paths.add(f.getAbsolutePath());
        }
        assertTrue(paths.toString(), paths.contains("usb://stick"));
        assertTrue(paths.size() >= 2);
    }
}
