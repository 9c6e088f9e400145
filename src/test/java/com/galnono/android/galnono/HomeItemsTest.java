package com.galnono.android.galnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.StartScreen;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.PluginManager;
import com.galnono.android.plugin.ViewPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Home items that plug-ins register: replaced through App.mainController, and their tile menus. */
@RunWith(RobolectricTestRunner.class)
public class HomeItemsTest {
    PluginArea area;
    PluginItem.ItemInfo notes = item("notes", "Notes");

    static PluginItem.ItemInfo item(String key, String title) {
        PluginItem.ItemInfo info = new PluginItem.ItemInfo();
        info.key = key;
        info.title = title;
        info.iconId = R.drawable.foo_layer;
        return info;
    }

    @Before
    public void setUp() {
        StartScreen.start(null);
        area = GalnoNoMainUI.getInstance().getPluginArea();
    }

    @After
    public void tearDown() {
        PluginManager.remove(notes.key);
    }

    ViewPlugin tileShowing(String title) {
        for (ViewPlugin t : area.getTiles())
            if (HomeTilesTest.texts(t.getContentView()).contains(title + "|")) return t;
        return null;
    }

    @Test
    public void replacedItemShowsInItsPlace() {
        PluginManager.add(notes);
        GalnoNoMainUI.getInstance().reloadHome();
        assertNotNull(tileShowing("Notes"));
        App.mainController.swapItems(notes, item("diary", "Diary"));
        assertNull(tileShowing("Notes"));
        assertNotNull(HomeTilesTest.texts(area), tileShowing("Diary"));
        assertSame(notes, App.mainController.findItem("diary"));
    }

    @Test
    public void shortcutEntryOfATileRecordsItsUse() {
        notes.hasShortcut = true;
        PluginManager.add(notes);
        GalnoNoMainUI.getInstance().reloadHome();
        int before = UsageRecorder.getCount("item:notes");
        tileShowing("Notes").getContentView().findViewById(R.id.iv_menu).performClick();
        PopupWindow popup = shadowOf(App.instance).getLatestPopupWindow();
        List<View> rows = new ArrayList<>();
        HomeTilesTest.collect(popup.getContentView(), TextView.class, rows);
        for (View r : rows)
            if (((TextView) r).getText().toString().equals(App.context.getString(R.string.shortcut)))
                r.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, UsageRecorder.getCount("item:notes"));
    }
}
