package app.vfs;

import static org.junit.Assert.*;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.plugin.PluginItem.ItemInfo;
import com.galnono.android.plugin.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The built-in action list (PluginItem) and the registered plug-ins (PluginFile). */
@RunWith(RobolectricTestRunner.class)
public class PluginListTest {

    private static List<String> names(List<BaseFile> files) {
        List<String> ret = new ArrayList<>();
        for (BaseFile f : files) {
            ret.add(f.getName());
        }
        return ret;
    }

    @Test
    public void listsTheBuiltInActions() {
        List<String> names = names(new PluginItem("plugin://").list());
        assertTrue(names.contains(App.context.getString(R.string.action_back)));
        assertTrue(names.contains(App.context.getString(R.string.action_home)));
        assertTrue(names.contains(App.context.getString(R.string.action_notification_history)));
        assertFalse(names.contains(null));
    }

    @Test
    public void listsTheRegisteredPlugins() {
        ItemInfo info = new ItemInfo(0);
        info.key = "notes";
        info.title = "Notes";
        PluginManager.add(info);
        List<String> names = names(new PluginFile("plugins://").list());
        assertTrue(names.contains("Notes"));
        PluginManager.remove("notes");
        assertFalse(names(new PluginFile("plugins://").list()).contains("Notes"));
    }
}
