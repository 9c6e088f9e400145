package app.vfs;

import static org.junit.Assert.*;

import com.galnono.android.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** workflow:// lists the workflow groups; a workflow list gives the saved workflows. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowGroupFileTest {

    @Test
    public void listsGroupsSubgroupsAndWorkflows() throws Exception {
        File root = new File(AppPaths.appRootDir, "workflows");
        new File(root, "daily/morning").mkdirs();
        new File(root, "tools").mkdirs();
        Files.write(new File(root, "daily/backup.json").toPath(), "{}".getBytes());

        List<String> groups = new ArrayList<>();
        for (BaseFile f : BaseFile.createInstance("workflow://").list()) {
            groups.add(f.getPath());
        }
        assertEquals(List.of("workflow://daily", "workflow://tools"), groups);

        List<BaseFile> sub = BaseFile.createInstance("workflow://daily").list();
        assertEquals(1, sub.size());
        assertEquals("morning", sub.get(0).getName());

        List<BaseFile> flows = new WorkflowFile("workflow://daily").list();
        assertEquals(1, flows.size());
        assertEquals("backup", flows.get(0).getName());
    }

    @Test
    public void rootHasOneIdWhateverItsForm() {
        assertEquals(new WorkflowGroupFile("workflow://").getChildId(), new WorkflowGroupFile("workflow:///").getChildId());
    }
}
