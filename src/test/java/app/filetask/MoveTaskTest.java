package app.filetask;

import static app.filetask.TaskTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import app.progress.ProgressState;
import app.vfs.BaseFile;

@RunWith(RobolectricTestRunner.class)
public class MoveTaskTest {

    @Test
    public void movesFilesAndFolderAndCountsThem() throws Exception {
        File src = storage("src");
        File dest = storage("dest");
        write(src, "a.txt", "a");
        write(src, "b.txt", "b");
        write(src, "dir/c.txt", "c");
        MoveTask task = new MoveTask(Arrays.asList(BaseFile.createInstance(src + "/a.txt"),
                BaseFile.createInstance(src + "/b.txt"), BaseFile.createInstance(src + "/dir")),
                BaseFile.createInstance(dest.getPath()), null);
        task.start(false, false);
        assertTrue(task.isSucceed());
        assertEquals("a", read(new File(dest, "a.txt")));
        assertEquals("c", read(new File(dest, "dir/c.txt")));
        assertFalse(new File(src, "a.txt").exists());
        assertFalse(new File(src, "dir").exists());
        // the progress the task reports has counted every moved item
        assertEquals(3, (long) task.getProgressInfo().doneCount);
    }

    @Test
    public void renameAnswerMovesToAFreeNameAndRecordsIt() throws Exception {
        File src = storage("src");
        File dest = storage("dest");
        write(src, "a.jpg", "new");
        write(dest, "a.jpg", "old");
        MoveTask task = new MoveTask(Arrays.asList(BaseFile.createInstance(src + "/a.jpg")),
                BaseFile.createInstance(dest.getPath()), null);
        Thread t = runOffMain(task);
        answerConflict(2, false); // rename
        finish(t);
        assertTrue(task.isSucceed());
        assertEquals("old", read(new File(dest, "a.jpg")));
        assertEquals("new", read(new File(dest, "a (2).jpg")));
        // the media index is not told about the untouched file that was in the way
        assertFalse(task.modifiedPaths.contains(new File(dest, "a.jpg").getPath()));
    }

    @Test
    public void renameMoveOfNoEntriesFails() throws Exception {
        File dest = storage("dest");
        MoveTask task = new MoveTask(Arrays.asList(BaseFile.createInstance(write(storage("s"), "x", "x").getPath())),
                BaseFile.createInstance(dest.getPath()), null);
        Method m = MoveTask.class.getDeclaredMethod("moveEntries", java.util.List.class);
        m.setAccessible(true);
        assertEquals(Boolean.FALSE, m.invoke(task, (Object) null));
        assertEquals(Boolean.FALSE, m.invoke(task, new java.util.ArrayList<FileEntry>()));
    }
}
