package app.filetask;

import static app.filetask.TaskTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.vfs.BaseFile;

@RunWith(RobolectricTestRunner.class)
public class DeepSearchTaskTest {

    @Test
    public void findsNamesCaseInsensitivelyBelowTheRoot() throws Exception {
        File root = storage("root");
        write(root, "Report.txt", "");
        write(root, "x/y/old_report.doc", "");
        write(root, "x/other.txt", "");
        DeepSearchTask task = new DeepSearchTask(Collections.singletonList(BaseFile.createInstance(root.getPath())), "REPORT");
        final Set<String> found = new TreeSet<>();
        task.setListener(results -> {
            for (Object o : results) {
                found.add(((BaseFile) o).getName());
            }
        });
        task.start(false, false);
        assertEquals(new TreeSet<>(java.util.Arrays.asList("Report.txt", "old_report.doc")), found);
    }
}
