package app.filetask;

import static app.filetask.TaskTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.vfs.BaseFile;

@RunWith(RobolectricTestRunner.class)
public class ScanTaskTest {

    private List<BaseFile> tree() throws Exception {
        File root = storage("root");
        write(root, "a.txt", "12345");
        write(root, "s1/b.txt", "123");
        write(root, "s1/s2/c.txt", "12");
        File single = write(storage("other"), "single.txt", "1234567");
        return Arrays.asList(BaseFile.createInstance(root.getPath()), BaseFile.createInstance(single.getPath()));
    }

    @Test
    public void countsFilesFoldersAndBytes() throws Exception {
        ScanTask task = new ScanTask(tree());
        task.start(false, false);
        FileStats stats = task.getResult();
        assertEquals(4, stats.fileCount);
        assertEquals(3, stats.dirCount);
        assertEquals(17, stats.totalSize);
    }

    @Test
    public void multiThreadCountMatchesAndKeepsPlainFileRoots() throws Exception {
        MultiCountTask task = new MultiCountTask(tree()) {
        };
        task.start(false, false);
        FileStats stats = task.getResult();
        assertEquals(4, stats.fileCount);
        assertEquals(3, stats.dirCount);
        assertEquals(17, stats.totalSize);
    }
}
