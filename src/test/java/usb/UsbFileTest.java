package usb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnono.android.App;
import com.galnono.android.StartScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.vfs.BaseFile;

/** usb:// on the USB stand-in device (a folder): browse, write, read, rename, delete, copy into a new folder. */
@RunWith(RobolectricTestRunner.class)
public class UsbFileTest {

    private File disk;

    @Before
    public void attachDevice() throws Exception {
        File backing = Files.createTempDirectory("otg").toFile();
        System.setProperty("usb.otg.dir", backing.getAbsolutePath());
        disk = new File(backing, "disk1");
        new File(disk, "music").mkdirs();
        Files.write(new File(disk, "a.txt").toPath(), "on usb".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void browsesWritesReadsRenamesAndDeletes() throws Exception {
        BaseFile root = BaseFile.createInstance("usb://disk1");
        assertTrue(root instanceof UsbRootFile);
        List<String> names = new ArrayList<>();
        for (BaseFile f : root.list()) {
            names.add(f.getName());
        }
        names.sort(null);
        assertEquals(List.of("a.txt", "music"), names);

        BaseFile a = BaseFile.createInstance("usb://disk1/a.txt");
        try (InputStream in = a.getInputStream(null)) {
            assertEquals("on usb", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        BaseFile b = BaseFile.createInstance("usb://disk1/music/b.txt");
        try (OutputStream out = b.getOutputStream(null)) {
            out.write("written".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("written", new String(Files.readAllBytes(new File(disk, "music/b.txt").toPath()), StandardCharsets.UTF_8));

        assertTrue(BaseFile.createInstance("usb://disk1/music/b.txt").rename("c.txt"));
        assertTrue(new File(disk, "music/c.txt").exists());

        assertTrue(BaseFile.createInstance("usb://disk1/music/c.txt").delete(null));
        assertFalse(new File(disk, "music/c.txt").exists());
    }

    @Test
    public void copyIntoNewUsbFolderCreatesItsParents() throws Exception {
        StartScreen.start(null);
        File note = new File(App.context.getFilesDir(), "note.txt");
        Files.write(note.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        Object[] result = new Object[1];
        App.mainController.updateList(List.of(note.getAbsolutePath()), "usb://disk1/backup/2024", false, false, (ok, detail) -> result[0] = ok);
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, result[0]);
        assertEquals("kept", new String(Files.readAllBytes(new File(disk, "backup/2024/note.txt").toPath()), StandardCharsets.UTF_8));
        // the folder is there already
        assertTrue(BaseFile.createInstance("usb://disk1/backup/2024").mkdirs());
    }
}
