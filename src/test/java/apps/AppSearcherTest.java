package apps;

import static org.junit.Assert.*;

import com.galnono.android.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.files.PluginRegistry;

import static app.vfs.VfsMiscTest.install;

@RunWith(RobolectricTestRunner.class)
public class AppSearcherTest {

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
