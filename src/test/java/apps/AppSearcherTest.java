package apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.galnono.android.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.files.PluginRegistry;

@RunWith(RobolectricTestRunner.class)
public class AppSearcherTest {

    private static void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(App.context.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(App.context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(App.context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Installed apps matching any word of the query are found, each once even when it matches several words. */
    @Test
    public void findsInstalledAppsOnceEach() {
        install("org.example.notes");
        install("org.example.camera");
        install("org.other.clock");
        PluginRegistry.load(App.context);

        List<String> found = new ArrayList<>();
        for (Object r : new AppSearcher(1) {}.search("notes example", null)) {
            found.add(((AppSearcher.AppResult) r).info.packageName);
        }
        found.sort(null);
        assertEquals(List.of("org.example.camera", "org.example.notes"), found);
    }
}
