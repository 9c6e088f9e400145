package app.vfs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.files.FileOptions;
import app.history.HistoryManager;

/** history:// after entries are added, newest first; limit and delete. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFileTest {

    @Test
    public void listsAddedEntriesNewestFirstAndDeletes() throws Exception {
        // HistoryManager is one per process: entries of earlier tests' opened paths go first
        for (BaseFile old : BaseFile.createInstance("history://").list()) {
            old.delete(null);
        }
        File dir = Files.createTempDirectory("hist").toFile();
        HistoryManager.getInstance().getList().addItems(List.of(BaseFile.createInstance(dir.getAbsolutePath())));
        Thread.sleep(5);
        HistoryManager.getInstance().add("web", "Page", "http://127.0.0.1/x");

        List<BaseFile> all = BaseFile.createInstance("history://").list();
        assertEquals(2, all.size());
        assertEquals("Page", all.get(0).getName());
        assertTrue(all.get(1).isDir());

        FileOptions opt = new FileOptions();
        opt.putLong("limit", 1);
        assertEquals(1, BaseFile.createInstance("history://").list(null, opt).size());

        assertTrue(all.get(0).delete(null));
        assertEquals(1, BaseFile.createInstance("history://").list().size());
    }
}
