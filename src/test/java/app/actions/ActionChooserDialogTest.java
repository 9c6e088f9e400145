package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.StartScreen;
import com.galnono.android.galnono.GalnoNoMainUI;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.keywords.LocalKeywords;
import com.galnono.android.modules.filemgr.FileViewHolder;
import com.galnono.android.modules.fs.ui.widget.FileGridView;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.PluginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import menu.TaskContext;

/** The plug-in picker: network places picked onto the home, a keyword plug-in made with "new". */
@RunWith(RobolectricTestRunner.class)
public class ActionChooserDialogTest {
    View root;

    @After
    public void tearDown() {
        PluginManager.remove("gdrive");
        PluginManager.remove("notes");
        PluginManager.remove("keywords____report");
    }

    static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        for (TextView t : find(v, TextView.class, new ArrayList<>())) b.append(t.getText()).append('|');
        return b.toString();
    }

    /** Shows the picker over the plug-ins of one mode and returns the names in its grid cells. */
    List<String> open(boolean network) throws Exception {
        StartScreen.start(null);
        ActionItem entry = new ActionItem("action://plugins");
        entry.showPlugins = entry.hideDefaults = entry.showHidden = true;
        entry.networkMode = network;
        entry.searchMode = !network;
        new ActionChooserDialog(App.context, new TaskContext(App.context), entry, 1).show();
        root = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return cells();
    }

    List<String> cells() throws Exception {
        FileGridView list = find(root, FileGridView.class, new ArrayList<>()).get(0);
        while (list.isLoading()) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        GridView grid = find(root, GridView.class, new ArrayList<>()).get(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(new FileViewHolder(grid.getChildAt(i)).nameText.getText().toString());
        return names;
    }

    static PluginItem.ItemInfo hidden(String key, String title, boolean network) {
        PluginItem.ItemInfo info = new PluginItem.ItemInfo();
        info.key = key;
        info.title = title;
        info.iconRes = R.drawable.home_gdrive;
        info.forNetwork = network;
        info.visible = false;
        PluginManager.add(info);
        return info;
    }

    @Test
    public void pickedNetworkPlaceIsAddedToHome() throws Exception {
        hidden("gdrive", "Google Drive", true);
        hidden("notes", "Notes", false);
        List<String> names = open(true);
        assertEquals(List.of("Google Drive"), names);
        View area = GalnoNoMainUI.getInstance().getPluginArea();
        assertTrue(!texts(area).contains("Google Drive|"));

        GridView grid = find(root, GridView.class, new ArrayList<>()).get(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        root.findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(area), texts(area).contains("Google Drive|"));
    }

    /** The New button, shown with its word, names a keyword that becomes a plug-in. */
    @Test
    public void newKeywordBecomesAPlugin() throws Exception {
        open(false);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, App.context.getString(R.string.action_new), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        View dlg = input.getWindow().getDecorView();
        find(dlg, EditText.class, new ArrayList<>()).get(0).setText("report");
        dlg.findViewWithTag(3).performClick();

        assertNotNull(PluginManager.find("keywords____report"));
        assertNotNull(LocalKeywords.getItem("report"));
        assertTrue(cells().contains("report"));
    }

    /** OK with no place picked is not taken: nothing reaches the home. */
    @Test
    public void okWithNothingPickedDoesNothing() throws Exception {
        hidden("gdrive", "Google Drive", true);
        open(true);
        root.findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!texts(GalnoNoMainUI.getInstance().getPluginArea()).contains("Google Drive|"));
    }
}
