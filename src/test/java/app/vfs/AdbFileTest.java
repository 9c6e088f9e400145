package app.vfs;

import static org.junit.Assert.*;

import com.galnono.android.App;
import com.galnono.android.AppPaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Android/data in privileged mode goes through AdbFile (on the adb stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AdbFileTest {

    private String oldDataDir;

    @After
    public void restore() {
        AppPaths.androidDataDir = oldDataDir;
        App.settings.putBoolean("privileged_mode", false);
    }

    @Test
    public void privilegedModeOpensAndroidDataThroughAdb() throws Exception {
        oldDataDir = AppPaths.androidDataDir;
        File data = new File(Files.createTempDirectory("android").toFile(), "data");
        File app = new File(data, "org.other.app");
        app.mkdirs();
        Files.write(new File(app, "save.dat").toPath(), "game".getBytes(StandardCharsets.UTF_8));
        AppPaths.androidDataDir = data.getAbsolutePath();
        App.settings.putBoolean("privileged_mode", true);

        BaseFile dir = BaseFile.createInstance(app.getAbsolutePath());
        assertTrue(dir instanceof AdbFile);
        List<BaseFile> files = dir.list();
        assertEquals(1, files.size());
        assertEquals("save.dat", files.get(0).getName());
        try (InputStream in = BaseFile.createInstance(app.getAbsolutePath() + "/save.dat").getInputStream(null)) {
            assertEquals("game", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        App.settings.putBoolean("privileged_mode", false);
        assertFalse(BaseFile.createInstance(app.getAbsolutePath()) instanceof AdbFile);
    }
}
