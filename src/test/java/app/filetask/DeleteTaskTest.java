package app.filetask;

import static app.filetask.TaskTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.vfs.BaseFile;

@RunWith(RobolectricTestRunner.class)
public class DeleteTaskTest {

    @Test
    public void deletesSeveralButSparesExcludedPath() throws Exception {
        File dir = storage("d");
        File a = write(dir, "a.txt", "a");
        File keep = write(dir, "sub/keep.txt", "k");
        File gone = write(dir, "sub/gone.txt", "g");
        DeleteTask task = new DeleteTask(Arrays.asList(BaseFile.createInstance(a.getPath()),
                BaseFile.createInstance(dir + "/sub")), Collections.singletonList(keep.getPath()), false, null);
        task.start(false, false);
        assertFalse(a.exists());
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertTrue(task.deletedFiles.contains(a.getPath()));
    }

    @Test
    public void missingSourceFails() throws Exception {
        DeleteTask task = new DeleteTask(Arrays.asList(BaseFile.createInstance(storage("root") + "/nope.txt")), null, false, null);
        task.start(false, false);
        assertFalse(task.isSucceed());
    }
}
