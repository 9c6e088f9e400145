package app.task.archive;

import static app.filetask.TaskTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;

import app.vfs.BaseFile;
import app.vfs.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTasksTest {

    private File makeZip() throws Exception {
        File src = storage("src");
        write(src, "a.txt", "alpha");
        write(src, "dir/b.txt", "beta");
        File zip = new File(storage("zips"), "pack.zip");
        CompressTask task = new CompressTask(src.getPath(), Arrays.asList("a.txt", "dir"), zip.getPath(), null);
        task.start(false, false);
        assertTrue(task.isSucceed());
        return zip;
    }

    @Test
    public void compressesFilesAndAFolder() throws Exception {
        File zip = makeZip();
        List<String> names = new ArrayList<>();
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) {
                if (!e.isDirectory()) {
                    names.add(e.getName());
                }
            }
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("a.txt", "dir/b.txt"), names);
    }

    @Test
    public void extractsAndSkipsAnExistingFile() throws Exception {
        File zip = makeZip();
        File out = storage("out");
        write(out, "a.txt", "kept");
        ZipFile zf = ZipFile.open(ZipFile.buildZipUri(zip.getPath()), null, null);
        DecompressTask task = new DecompressTask(zf.getFd(), out.getPath(), null, null);
        Thread t = runOffMain(task);
        answerConflict(1, false); // skip a.txt
        finish(t);
        assertTrue(task.isSucceed());
        assertEquals("kept", read(new File(out, "a.txt")));
        assertEquals("beta", read(new File(out, "dir/b.txt")));
    }

    @Test
    public void skipForAllLeavesNestedFilesAlone() throws Exception {
        File zip = makeZip();
        File out = storage("out");
        write(out, "a.txt", "kept");
        write(out, "dir/b.txt", "kept too");
        ZipFile zf = ZipFile.open(ZipFile.buildZipUri(zip.getPath()), null, null);
        DecompressTask task = new DecompressTask(zf.getFd(), out.getPath(), null, null);
        Thread t = runOffMain(task);
        answerConflict(1, true); // skip, for all
        finish(t);
        assertTrue(task.isSucceed());
        assertEquals("kept", read(new File(out, "a.txt")));
        assertEquals("kept too", read(new File(out, "dir/b.txt")));
    }

    @Test
    public void extractsEachArchiveIntoItsOwnFolder() throws Exception {
        File zip = makeZip();
        File out = storage("out");
        File a = new File(out, "a.zip");
        File b = new File(out, "b.zip");
        Files.copy(zip.toPath(), a.toPath());
        Files.copy(zip.toPath(), b.toPath());
        MultiDecompressTask task = new MultiDecompressTask(Arrays.asList(BaseFile.createInstance(a.getPath()),
                BaseFile.createInstance(b.getPath())), "*\\", null, null);
        finish(runOffMain(task));
        assertTrue(task.isSucceed());
        assertEquals("alpha", read(new File(out, "a/a.txt")));
        assertEquals("beta", read(new File(out, "b/dir/b.txt")));
    }

    @Test
    public void extractsSeveralArchivesAskingForAPassword() throws Exception {
        File zip = makeZip();
        File locked = new File(storage("zips"), "locked.7z");
        try (InputStream in = getClass().getResourceAsStream("locked.7z")) {
            Files.copy(in, locked.toPath());
        }
        File out = storage("out");
        MultiDecompressTask task = new MultiDecompressTask(Arrays.asList(BaseFile.createInstance(zip.getPath()),
                BaseFile.createInstance(locked.getPath())), out.getPath(), null, null);
        Thread t = runOffMain(task);
        AlertDialog prompt = awaitDialog(null);
        ((EditText) findView(prompt.getWindow().getDecorView(), EditText.class)).setText("pw");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finish(t);
        assertTrue(task.isSucceed());
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("secret text", read(new File(out, "secret.txt")));
    }

    @Test
    public void cancelledPasswordPromptCancelsTheTask() throws Exception {
        File locked = new File(storage("zips"), "locked.7z");
        try (InputStream in = getClass().getResourceAsStream("locked.7z")) {
            Files.copy(in, locked.toPath());
        }
        MultiDecompressTask task = new MultiDecompressTask(Collections.singletonList(BaseFile.createInstance(locked.getPath())),
                storage("out").getPath(), null, null);
        Thread t = runOffMain(task);
        awaitDialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finish(t);
        assertEquals(1, task.getTaskResult().code);
    }
}
