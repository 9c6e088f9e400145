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
public class RenameTaskTest {

    @Test
    public void renamesOneFile() throws Exception {
        File a = write(storage("root"), "a.txt", "a");
        RenameTask task = new RenameTask(BaseFile.createInstance(a.getPath()), "b.txt", null);
        task.start(false, false);
        assertTrue(task.isSucceed());
        assertEquals("a", read(new File(storage("root"), "b.txt")));
        assertFalse(a.exists());
    }

    @Test
    public void renamesSeveralAndNumbersATakenName() throws Exception {
        File a = write(storage("root"), "a.txt", "a");
        File b = write(storage("root"), "b.txt", "b");
        write(storage("root"), "x.txt", "x");
        RenameTask task = new RenameTask(Arrays.asList(BaseFile.createInstance(a.getPath()), BaseFile.createInstance(b.getPath())),
                Arrays.asList("x.txt", "y.txt"), null);
        task.start(false, false);
        assertTrue(task.isSucceed());
        assertEquals("a", read(new File(storage("root"), "x (2).txt")));
        assertEquals("x", read(new File(storage("root"), "x.txt")));
        assertEquals("b", read(new File(storage("root"), "y.txt")));
    }
}
