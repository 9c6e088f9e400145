package com.galnono.android.galnono;

import static org.junit.Assert.assertTrue;
import org.robolectric.shadows.ShadowDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ftp.FtpServer;
import app.showversion.ShowVersionPlugin;
import com.galnono.android.plugin.PluginItem;
import app.smb.SmbConfig;
import com.galnono.android.webdav.WebdavConfig;
import app.network.NewNetworkDialog;
import app.vfs.DavTestServer;
import menu.TaskContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tiles of the main window: a saved server gets a tile, its menu deletes it; the path bar
 * of its page hides its password.
 */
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

    /** Opens Edit from the tile's menu: collects the dialog's fields (address, user, password, name). */
    View openEdit(String title, List<View> fields) {
        menu(tileShowing(title), App.context.getString(R.string.action_edit));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        collect(dialog, EditText.class, fields);
        return dialog;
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
    public void pathBarShowsServerPathWithoutPassword() throws Exception {
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        addServer("ftp://127.0.0.1:" + port + "/", "Office FTP");
        tileShowing("Office FTP").getContentView().findViewById(R.id.home_icon).performClick();
        String shown = texts(GalnoNoMainUI.getInstance());
        assertTrue(shown, shown.contains("|ftp://127.0.0.1:" + port));
        assertFalse(shown, shown.contains("secret"));
    }

    @Test
    public void editFromTileMenuReplacesServer() {
        addServer("ftp://127.0.0.1:2121/", "Office FTP");
        List<View> fields = new ArrayList<>();
        View dialog = openEdit("Office FTP", fields);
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
    public void editOfPlaceWithFolderKeepsItsName() {
        addServer("ftp://127.0.0.1:2121/docs/", "Office docs");
        List<View> fields = new ArrayList<>();
        View dialog = openEdit("Office docs", fields);
        assertEquals("Office docs", ((EditText) fields.get(3)).getText().toString());
        ((EditText) fields.get(2)).setText("changed");
        dialog.findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Office docs", FtpServer.getAll().get(0).name);
        assertNotNull(texts(area), tileShowing("Office docs"));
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

    DavTestServer dav;
    Path davRoot;

    @After
    public void stopDav() {
        if (dav != null) dav.stop();
    }

    /** A WebDAV server for alice with password pw over a folder holding docs/plan.txt; the place at folder on it. */
    String davPlace(String pw, String folder) throws Exception {
        davRoot = Files.createTempDirectory("davplace");
        Files.createDirectories(davRoot.resolve("docs"));
        Files.write(davRoot.resolve("docs/plan.txt"), new byte[]{1});
        dav = new DavTestServer(davRoot, "alice", pw);
        return "webdav://127.0.0.1:" + dav.port() + folder;
    }

    /** Waits until the view, laid out on a phone's screen, shows text. */
    static void waitShown(View view, String text) throws Exception {
        for (int i = 0; i < 200 && !texts(view).contains(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        assertTrue(texts(view), texts(view).contains(text));
    }

    /** Clicks the tile's icon, which opens its page on top, and waits until the page shows text. */
    ContentContainerUI openTile(String title, String text) throws Exception {
        tileShowing(title).getContentView().findViewById(R.id.home_icon).performClick();
        ContentContainerUI page = GalnoNoMainUI.getInstance().containerManager.getCurrent();
        waitShown(page, text);
        return page;
    }

    @Test
    public void placeOpensTheFolderItWasGiven() throws Exception {
        addServer(davPlace("secret", "/docs/"), "Team DAV");
        ContentContainerUI page = openTile("Team DAV", "plan.txt");
        // back at that folder closes the page
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotSame(page, GalnoNoMainUI.getInstance().containerManager.getCurrent());
    }

    @Test
    public void wrongPasswordIsShownOnThePage() throws Exception {
        addServer(davPlace("other", "/"), "Team DAV");
        openTile("Team DAV", "401 Unauthorized");
    }

    @Test
    public void serverThatDoesNotAnswerIsShownOnThePage() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        addServer("ftp://127.0.0.1:" + port + "/", "Office FTP");
        openTile("Office FTP", "Connection refused");
    }

    @Test
    public void pageMenuDeletesThePlace() throws Exception {
        addServer(davPlace("secret", "/"), "Team DAV");
        ContentContainerUI page = openTile("Team DAV", "docs");
        page.menuButton.performClick();
        PopupWindow popup = shadowOf((android.app.Application) App.context.getApplicationContext()).getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()), texts(popup.getContentView()).contains(App.context.getString(R.string.action_edit)));
        PickersTest.tap(popup.getContentView(), App.context.getString(R.string.action_delete));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WebdavConfig.getConfigs().isEmpty());
        assertEquals(null, tileShowing("Team DAV"));
        assertNotSame(page, GalnoNoMainUI.getInstance().containerManager.getCurrent());
    }

    @Test
    public void pageFollowsTheMainWindow() throws Exception {
        addServer(davPlace("secret", "/"), "Team DAV");
        String place = WebdavConfig.getConfigs().get(0).url;
        ContentContainerUI page = openTile("Team DAV", "docs");
        // the window comes back: the page lists its folder again
        Files.createDirectories(davRoot.resolve("later"));
        FVMainUIService.getInstance().resume();
        waitShown(page.pageView, "later");
        // a copy that the main window runs into the page's folder: the page lists it
        File note = new File(App.context.getFilesDir(), "note.txt");
        Files.write(note.toPath(), new byte[]{2});
        App.instance.copyOrMoveFiles(Collections.singletonList(note.getPath()), place, false, false, (ok, result) -> { });
        waitShown(page.pageView, "note.txt");
        // a folder of the page's server opens in the page
        GalnoNoMainUI.getInstance().openUrl(place + "docs", null);
        waitShown(page.pageView, "plan.txt");
        // back goes up in the page, then closes it
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitShown(page.pageView, "later");
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotSame(page, GalnoNoMainUI.getInstance().containerManager.getCurrent());
    }

    @Test
    public void tileShowsItsNameAgainAfterItsPageCloses() throws Exception {
        addServer(davPlace("secret", "/"), "Team DAV");
        openTile("Team DAV", "docs");
        App.controller.dismiss();
        area.refresh(true, false, false, false, null);
        assertEquals(View.VISIBLE, tileShowing("Team DAV").getContentView().findViewById(R.id.home_title).getVisibility());
    }
}
