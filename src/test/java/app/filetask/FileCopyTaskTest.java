package app.filetask;

import static app.filetask.TaskTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import app.vfs.BaseFile;

@RunWith(RobolectricTestRunner.class)
public class FileCopyTaskTest {

    @Test
    public void copiesFilesAndFolderAskingOnceForAllConflicts() throws Exception {
        File src = storage("src");
        File dest = storage("dest");
        write(src, "a.txt", "new a");
        write(src, "b.txt", "new b");
        write(src, "dir/c.txt", "c");
        write(dest, "a.txt", "old");
        write(dest, "b.txt", "old");
        FileCopyTask task = new FileCopyTask(Arrays.asList(BaseFile.createInstance(src + "/a.txt"),
                BaseFile.createInstance(src + "/b.txt"), BaseFile.createInstance(src + "/dir")),
                BaseFile.createInstance(dest.getPath()), null);
        Thread t = runOffMain(task);
        answerConflict(0, true); // overwrite, apply to all: b.txt is not asked about
        finish(t);
        assertTrue(task.isSucceed());
        assertEquals("new a", read(new File(dest, "a.txt")));
        assertEquals("new b", read(new File(dest, "b.txt")));
        assertEquals("c", read(new File(dest, "dir/c.txt")));
        assertEquals("new a", read(new File(src, "a.txt")));
    }

    @Test
    public void refusesToCopyAFolderIntoItself() throws Exception {
        File src = storage("src");
        write(src, "inner/x.txt", "x");
        FileCopyTask task = new FileCopyTask(BaseFile.createInstance(src.getPath()),
                BaseFile.createInstance(src + "/inner"), null, null);
        task.start(false, false);
        assertFalse(task.isSucceed());
        assertEquals(7, task.getTaskResult().code);
    }

    @Test
    public void fileProgressEndsAtTheFileLength() throws Exception {
        File src = storage("src");
        File dest = storage("dest");
        byte[] data = new byte[300 * 1024];
        java.nio.file.Files.write(new File(src, "big.bin").toPath(), data);
        FileCopyTask task = new FileCopyTask(BaseFile.createInstance(src + "/big.bin"),
                BaseFile.createInstance(dest.getPath()), null, null);
        task.start(false, false);
        assertTrue(task.isSucceed());
        assertEquals(data.length, new File(dest, "big.bin").length());
        assertEquals(data.length, (long) task.getProgressInfo().fileProgress);
    }
}
