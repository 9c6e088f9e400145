package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.vfs.BaseFile;

/** Unpacking an .apks bundle the way InstallHelper does it, before the install. */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Test
    public void entriesWithoutFolderEntriesAreUnpackedAndEscapesSkipped() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("splits/base.apk"));
            out.write("base".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("../evil.apk"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File dir = new File(Files.createTempDirectory("apks").toFile(), "out");
        ZipUtils.unzip(new ByteArrayInputStream(bytes.toByteArray()), BaseFile.createInstance(dir.getAbsolutePath()));
        assertEquals("base", new String(Files.readAllBytes(new File(dir, "splits/base.apk").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dir.getParentFile(), "evil.apk").exists());
    }
}
