package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.galnono.android.plugin.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PathPopupMenuTest {
    @Test
    public void listsTheParentChainAndReportsTheChosenPath() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "a/b/c");
        dir.mkdirs();
        final ListPopup[] made = new ListPopup[1];
        PathPopupMenu menu = new PathPopupMenu(new MenuFactory() {
            @Override
            public ListPopup createListPopup(Context context) {
                return made[0] = super.createListPopup(context);
            }
        });
        final List<String> picked = new ArrayList<>();
        menu.setListener((path, title) -> picked.add(path));
        menu.setLocalItemsEnabled(false);
        menu.setDeviceListEnabled(false);
        menu.setPathAndTitle(dir.getAbsolutePath(), "c");
        Context ctx = RuntimeEnvironment.getApplication();
        menu.show(new View(ctx), null);

        List<MenuItem> items = made[0].getItems();
        assertEquals("c", items.get(0).title);
        MenuItem parent = null;
        for (MenuItem item : items) {
            if (item.title.trim().endsWith("--b"))
                parent = item;
        }
        List<String> titles = new ArrayList<>();
        for (MenuItem item : items)
            titles.add(item.title);
        assertTrue("parent folder listed: " + titles, parent != null);
        parent.callback.onItemClick(new View(ctx), parent.title);
        assertEquals(dir.getParentFile().getAbsolutePath(), picked.get(0));
    }
}
