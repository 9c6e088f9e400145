package com.galnono.android.galnono;

import static org.junit.Assert.assertTrue;
import org.robolectric.shadows.ShadowDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.StartScreen;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.plugin.ViewPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ftp.FtpServer;
import app.showversion.ShowVersionPlugin;
import com.galnono.android.plugin.PluginItem;
import app.smb.SmbConfig;
import com.galnono.android.webdav.WebdavConfig;
import app.network.NewNetworkDialog;
import menu.TaskContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The home tiles of the main window: a saved server gets a tile, its menu deletes it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {
    PluginArea area;

    @Before
    public void setUp() {
        StartScreen.start(null);
        // The server lists are kept in static fields between tests: start each test empty.
        FtpServer.save(new ArrayList<>());
        SmbConfig.saveConfigs(new ArrayList<>());
        WebdavConfig.saveConfigs(new ArrayList<>());
        GalnoNoMainUI.getInstance().reloadHome();
        area = GalnoNoMainUI.getInstance().getPluginArea();
    }

    public static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    public static String texts(View v) {
        List<View> views = new ArrayList<>();
        collect(v, TextView.class, views);
        StringBuilder b = new StringBuilder();
        for (View t : views) b.append(((TextView) t).getText()).append('|');
        return b.toString();
    }

    ViewPlugin tileShowing(String title) {
        for (ViewPlugin t : area.getTiles())
            if (texts(t.getContentView()).contains(title)) return t;
        return null;
    }

    void addServer(String address, String name) {
        NewNetworkDialog dlg = new NewNetworkDialog(App.context, "new", new TaskContext(App.context));
        dlg.show();
        List<View> fields = new ArrayList<>();
        collect(dlg.getDialogView(), EditText.class, fields);
        ((EditText) fields.get(0)).setText(address);
        ((EditText) fields.get(1)).setText("alice");
        ((EditText) fields.get(2)).setText("secret");
        ((EditText) fields.get(3)).setText(name);
        dlg.getDialogView().findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dlg.isShowing());
    }

    /** Clicks the entry of the tile's popup menu that reads text. */
    void menu(ViewPlugin tile, String text) {
        tile.getContentView().findViewById(R.id.iv_menu).performClick();
        PopupWindow popup = shadowOf(App.context instanceof android.app.Application
                ? (android.app.Application) App.context : (android.app.Application) App.context.getApplicationContext()).getLatestPopupWindow();
        assertNotNull(popup);
        List<View> rows = new ArrayList<>();
        collect(popup.getContentView(), TextView.class, rows);
        for (View r : rows)
            if (((TextView) r).getText().toString().equals(text)) {
                r.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError(text + " not in " + texts(popup.getContentView()));
    }

    @Test
    public void addedFtpServerAppearsAsTile() {
        addServer("ftp://127.0.0.1:2121/", "Office FTP");
        assertEquals(1, FtpServer.getAll().size());
        assertNotNull(texts(area), tileShowing("Office FTP"));
    }

    @Test
    public void serverTileIconOpensItsPage() throws Exception {
        java.nio.file.Path root = java.nio.file.Files.createTempDirectory("davtile");
        java.nio.file.Files.write(root.resolve("plan.txt"), new byte[]{1});
        app.vfs.DavTestServer dav = new app.vfs.DavTestServer(root, "alice", "secret");
        try {
            addServer("webdav://127.0.0.1:" + dav.port() + "/", "Team DAV");
            tileShowing("Team DAV").getContentView().findViewById(R.id.home_icon).performClick();
            ContentContainerUI page = GalnoNoMainUI.getInstance().containerManager.getCurrent();
            assertNotNull(page.pageView);
            for (int i = 0; i < 200 && !texts(page.pageView).contains("plan.txt"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                page.layout(0, 0, 1080, 1920);
            }
            assertTrue(texts(page.pageView), texts(page.pageView).contains("plan.txt"));
            App.controller.dismiss();
            assertEquals(AppPaths.sdcardPath, GalnoNoMainUI.getInstance().getCurrentUrl());
        } finally {
            dav.stop();
        }
    }

    @Test
    public void editFromTileMenuReplacesServer() {
        addServer("ftp://127.0.0.1:2121/", "Office FTP");
        menu(tileShowing("Office FTP"), App.context.getString(R.string.action_edit));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> fields = new ArrayList<>();
        collect(dialog, EditText.class, fields);
        assertEquals("ftp://127.0.0.1:2121/", ((EditText) fields.get(0)).getText().toString());
        assertEquals("alice", ((EditText) fields.get(1)).getText().toString());
        ((EditText) fields.get(3)).setText("Main FTP");
        dialog.findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, FtpServer.getAll().size());
        assertEquals("Main FTP", FtpServer.getAll().get(0).name);
        assertNotNull(texts(area), tileShowing("Main FTP"));
    }

    @Test
    public void addedWebdavServerAppearsAsTile() {
        addServer("webdav://127.0.0.1:8080/dav/", "Team DAV");
        assertNotNull(texts(area), tileShowing("Team DAV"));
    }

    @Test
    public void hideFromTileMenuRemovesTile() {
        PluginItem.ItemInfo item = ShowVersionPlugin.getVersionItem(App.context);
        String title = item.title;
        ViewPlugin version = tileShowing(title);
        int before = area.getTiles().size();
        String was = texts(area);
        try {
            menu(version, App.context.getString(R.string.action_hide));
            assertEquals(null, tileShowing(title));
            assertEquals(was + " -> " + texts(area), before - 1, area.getTiles().size());
        } finally {
            item.setVisible(true);
        }
    }

    /** A tap on the Favorites tile opens the favourites on a page; Hide takes the tile away for good. */
    @Test
    public void favoritesTileOpensAndHideSticks() {
        bookmarkdb.BookmarkDatabase.getInstance().add(new app.vfs.BookmarkFile("web", "Inn", "http://127.0.0.1/inn"), 0);
        String favorites = App.context.getString(R.string.favorite);
        tileShowing(favorites).getContentView().findViewById(R.id.home_icon).performClick();
        assertEquals("bookmark://", GalnoNoMainUI.getInstance().getCurrentUrl());
        List<String> names = new ArrayList<>();
        for (app.vfs.BaseFile f : GalnoNoMainUI.getInstance().getFiles()) names.add(f.getName());
        assertTrue(names.toString(), names.contains("Inn"));
        App.controller.dismiss();
        assertEquals(AppPaths.sdcardPath, GalnoNoMainUI.getInstance().getCurrentUrl());

        try {
            menu(tileShowing(favorites), App.context.getString(R.string.action_hide));
            assertEquals(null, tileShowing(favorites));
            GalnoNoMainUI.getInstance().reloadHome();
            assertEquals(null, tileShowing(favorites));
        } finally {
            bookmark.BookmarkPlugin.getInstance(App.context).setVisible(true);
        }
    }

    @Test
    public void deleteFromTileMenuRemovesServer() {
        addServer("ftp://127.0.0.1:2121/", "Office FTP");
        menu(tileShowing("Office FTP"), App.context.getString(R.string.action_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getWindow().getDecorView().findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FtpServer.getAll().isEmpty());
        assertEquals(null, tileShowing("Office FTP"));
    }
}
