package app.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.galnono.android.galnono.fvfile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Installs through Robolectric's PackageInstaller, whose sessions keep a copy of what is written. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallHelperTest.RecordingSession.class)
public class InstallHelperTest {
    @Implements(PackageInstaller.Session.class)
    public static class RecordingSession extends ShadowPackageInstaller.ShadowSession {
        static final Map<String, ByteArrayOutputStream> written = new TreeMap<>();

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offset, long length) throws IOException {
            ByteArrayOutputStream copy = new ByteArrayOutputStream();
            written.put(name, copy);
            return new FilterOutputStream(super.openWrite(name, offset, length)) {
                @Override
                public void write(int b) throws IOException {
                    super.write(b);
                    copy.write(b);
                }
            };
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installsAnApkAndAnApksAndReportsTheResult() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true); // as the manifest asks
        File dir = Files.createTempDirectory("install").toFile();
        byte[] base = apk(dir, "base", "");
        byte[] split = apk(dir, "split", " split=\"config.en\"");
        File apks = new File(dir, "tiny.apks");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apks))) {
            z.putNextEntry(new ZipEntry("base.apk"));
            z.write(base);
            z.putNextEntry(new ZipEntry("split_config.en.apk"));
            z.write(split);
            z.putNextEntry(new ZipEntry("toc.pb"));
            z.write(1);
        }

        InstallHelper.installApk(new File(dir, "base.apk").getPath(), "Tiny");
        assertArrayEquals(base, RecordingSession.written.remove("galnoNo").toByteArray());
        assertEquals(success("Tiny"), latestToast());

        InstallHelper.installApk(apks.getPath(), "Tiny splits");
        assertEquals(Set.of("base.apk", "split_config.en.apk"), RecordingSession.written.keySet());
        assertArrayEquals(split, RecordingSession.written.get("split_config.en.apk").toByteArray());
        assertEquals(success("Tiny splits"), latestToast());
        assertEquals(2, app.getPackageManager().getPackageInstaller().getAllSessions().size());
    }

    private String success(String name) {
        return app.getString(R.string.task_success) + " : " + name;
    }

    private static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A real APK of one package (a split when split is given), built by Debian's aapt. */
    private static byte[] apk(File dir, String name, String split) throws Exception {
        File src = new File(dir, name);
        src.mkdirs();
        Files.writeString(new File(src, "AndroidManifest.xml").toPath(), "<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"org.example.tiny\"" + split
                + "><application android:hasCode=\"false\"/></manifest>");
        File apk = new File(dir, name + ".apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return Files.readAllBytes(apk.toPath());
    }
}
