package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.plugin.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ftp.FtpServer;
import app.network.NewNetworkDialog;
import app.smb.SmbConfig;
import com.galnono.android.webdav.WebdavConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PathPopupMenuTest {
    @Test
    public void listsTheParentChainAndReportsTheChosenPath() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "a/b/c");
        dir.mkdirs();
        final ListPopup[] made = new ListPopup[1];
        final List<String> picked = new ArrayList<>();
        PathPopupMenu menu = menu(made, picked);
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

    @Test
    public void parentOnAServerNamedLikeItsHostReportsItsOwnPath() {
        final ListPopup[] made = new ListPopup[1];
        final List<String> picked = new ArrayList<>();
        PathPopupMenu menu = menu(made, picked);
        menu.setLocalItemsEnabled(false);
        menu.setDeviceListEnabled(false);
        menu.setPathAndTitle("ftp://files/files/files", "files");
        menu.show(new View(RuntimeEnvironment.getApplication()), null);
        click(made[0], "  |--files");
        assertEquals(Collections.singletonList("ftp://files/files"), picked);
    }

    @Test
    public void networkSectionOffersSavedServers() {
        NewNetworkDialog.save("ftp://127.0.0.1:2121/", "alice", "secret", "Office FTP");
        NewNetworkDialog.save("smb://127.0.0.1:1445/", "alice", "secret", "Team SMB");
        NewNetworkDialog.save("webdav://127.0.0.1:8080/", "alice", "secret", "Team DAV");
        final ListPopup[] made = new ListPopup[1];
        final List<String> picked = new ArrayList<>();
        PathPopupMenu menu = menu(made, picked);
        menu.setPathAndTitle(Environment.getExternalStorageDirectory().getAbsolutePath(), "sdcard");
        Context ctx = RuntimeEnvironment.getApplication();
        menu.show(new View(ctx), null);
        click(made[0], ctx.getString(R.string.network));
        click(made[0], "Team SMB");
        assertEquals(Collections.singletonList("smb://alice:secret@127.0.0.1:1445/"), picked);
        // the saved servers are kept in static fields between tests
        FtpServer.save(new ArrayList<>());
        SmbConfig.saveConfigs(new ArrayList<>());
        WebdavConfig.saveConfigs(new ArrayList<>());
    }

    /** A path menu whose popup goes to made[0] and whose picks go to picked. */
    static PathPopupMenu menu(ListPopup[] made, List<String> picked) {
        PathPopupMenu menu = new PathPopupMenu(new MenuFactory() {
            @Override
            public ListPopup createListPopup(Context context) {
                return made[0] = super.createListPopup(context);
            }
        });
        menu.setListener((path, title) -> picked.add(path));
        return menu;
    }

    /** Clicks the popup's entry whose title starts with text. */
    static void click(ListPopup popup, String text) {
        List<String> titles = new ArrayList<>();
        for (MenuItem item : new ArrayList<>(popup.getItems())) {
            titles.add(item.title);
            if (item.title.startsWith(text)) {
                item.callback.onItemClick(new View(RuntimeEnvironment.getApplication()), item.title);
                return;
            }
        }
        throw new AssertionError(text + " not in " + titles);
    }
}
