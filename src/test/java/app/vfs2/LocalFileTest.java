package app.vfs2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.vfs.BaseFile;

/** Local folders and files through BaseFile.createInstance. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileTest {

    @Test
    public void listsFolderWithNamesSizesAndDates() throws Exception {
        // the app keeps legacy (non-scoped) storage, so folders list through java.io
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File dir = Files.createTempDirectory("local").toFile();
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        new File(dir, "sub").mkdir();
        BaseFile folder = BaseFile.createInstance(dir.getAbsolutePath());
        assertTrue(folder instanceof LocalFile);
        assertTrue(folder.isDir());
        List<String> names = new ArrayList<>();
        for (BaseFile f : folder.list()) {
            names.add(f.getName());
            if (f.getName().equals("a.txt")) {
                assertEquals(5, f.length());
                assertFalse(f.isDir());
                assertTrue(f.getLastModified() > 0);
            } else {
                assertTrue(f.isDir());
            }
        }
        names.sort(null);
        assertEquals(List.of("a.txt", "sub"), names);
    }

    @Test
    public void writesReadsRenamesAndDeletesAFile() throws Exception {
        File dir = Files.createTempDirectory("local").toFile();
        String path = dir.getAbsolutePath() + "/note.txt";
        BaseFile f = BaseFile.createInstance(path);
        assertFalse(f.exists());
        try (OutputStream out = f.getOutputStream(null)) {
            out.write("text body".getBytes(StandardCharsets.UTF_8));
        }
        BaseFile back = BaseFile.createInstance(path);
        try (InputStream in = back.getInputStream(null)) {
            assertEquals("text body", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String renamed = dir.getAbsolutePath() + "/renamed.txt";
        assertTrue(back.rename(renamed));
        assertFalse(new File(path).exists());
        assertTrue(new File(renamed).exists());
        BaseFile r = BaseFile.createInstance(renamed);
        assertTrue(r.delete(null));
        assertFalse(new File(renamed).exists());
    }

    @Test
    public void mkdirsMakesTheMissingParents() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "mk" + System.nanoTime());
        BaseFile f = BaseFile.createInstance(dir.getAbsolutePath() + "/x/y");
        assertTrue(f.mkdirs());
        assertTrue(new File(dir, "x/y").isDirectory());
    }
}
