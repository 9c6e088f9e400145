package app.filetask;

import static app.filetask.TaskTestSupport.*;
import static org.junit.Assert.*;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateFileTaskTest {

    @Test
    public void createsFileAndFolderAndRefusesAnExistingName() throws Exception {
        String parent = storage("root").getPath();
        CreateFileTask file = new CreateFileTask(parent, "new.txt", false, null);
        file.start(false, false);
        CreateFileTask dir = new CreateFileTask(parent, "new dir", true, null);
        dir.start(false, false);
        assertTrue(file.isSucceed());
        assertTrue(new File(parent, "new.txt").isFile());
        assertTrue(dir.isSucceed());
        assertTrue(new File(parent, "new dir").isDirectory());

        CreateFileTask again = new CreateFileTask(parent, "new.txt", false, null);
        again.start(false, false);
        assertFalse(again.isSucceed());
        assertEquals(App.context.getString(R.string.operation_fail_file_exist), again.getFailedTitle());
    }
}
