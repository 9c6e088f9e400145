package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.ViewPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ftp.FtpServer;
import app.vfs.BaseFile;

@RunWith(RobolectricTestRunner.class)
public class RemoteFilePluginTest {
    static final String SERVER = "ftp://alice:secret@127.0.0.1:2121";

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void serverTileShowsItsNameUserAndMenu() {
        List<FtpServer> all = new ArrayList<>(FtpServer.getAll());
        all.add(new FtpServer(SERVER, "Office FTP", FtpServer.TYPE_FTP));
        FtpServer.save(all);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        BaseFile file = BaseFile.createInstance(SERVER + "/");
        RemoteFilePlugin plugin = new RemoteFilePlugin(activity, file);
        PluginItem.ItemInfo info = plugin.getCurrentItem();
        assertEquals("Office FTP", info.title);

        ViewPlugin tile = plugin.buildMenu(parent);
        tile.setItemInfo(info);
        View view = tile.getContentView();
        parent.addView(view);
        List<String> shown = new ArrayList<>();
        texts(view, shown);
        assertTrue(shown.toString(), shown.contains("Office FTP"));
        assertTrue(shown.toString(), shown.contains("alice"));

        view.findViewById(R.id.iv_menu).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        List<String> entries = new ArrayList<>();
        texts(popup.getContentView(), entries);
        assertTrue(entries.toString(), entries.contains(activity.getString(R.string.action_edit)));
        assertTrue(entries.toString(), entries.contains(activity.getString(R.string.action_delete)));
    }
}
