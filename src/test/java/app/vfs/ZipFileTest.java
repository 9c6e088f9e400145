package app.vfs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A zip archive through BaseFile.createInstance("zip://..."): entries listed, one extracted. */
@RunWith(RobolectricTestRunner.class)
public class ZipFileTest {

    private File writeZip() throws Exception {
        File zip = new File(Files.createTempDirectory("zip").toFile(), "a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("zipped text".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("docs/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("docs/b.txt"));
            out.write("bb".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }

    @Test
    public void listsEntriesAndExtractsOne() throws Exception {
        File zip = writeZip();
        BaseFile root = BaseFile.createInstance(ZipFile.buildZipUri(zip.getAbsolutePath()));
        assertNotNull(root);
        List<String> names = new ArrayList<>();
        BaseFile readme = null;
        for (BaseFile f : root.list()) {
            names.add(f.getName() + (f.isDir() ? "/" : ""));
            if (f.getName().equals("readme.txt")) {
                readme = f;
            }
        }
        names.sort(null);
        assertEquals(List.of("docs/", "readme.txt"), names);
        try (InputStream in = readme.getInputStream(null)) {
            assertEquals("zipped text", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aFilterKeepsOnlyAcceptedEntries() throws Exception {
        File zip = writeZip();
        BaseFile root = BaseFile.createInstance(ZipFile.buildZipUri(zip.getAbsolutePath()));
        List<BaseFile> dirs = root.list(f -> f.isDir());
        assertEquals(1, dirs.size());
        assertEquals("docs", dirs.get(0).getName());
    }
}
