package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galnono.android.galnono.HomeTilesTest.collect;
import static com.galnono.android.galnono.HomeTilesTest.texts;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.AppSettings;
import com.galnono.android.StartScreen;
import com.galnono.android.file.fv.netdisk.baidu.BaiduInfo;
import com.galnono.android.galnono.GalnoNoMainUI;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.plugin.ActionItem;
import com.galnono.android.plugin.HomeViewPlugin;
import com.galnono.android.plugin.ViewPlugin;
import com.galnono.android.widget.FVWebWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.files.FileOptions;
import app.files.PathUtils2;
import app.vfs.BaseFile;
import standin.baidu.BaiduPanStandIn;

/** A net-disk place's page and its menu (RemoteMenuWidget's entries), on the Baidu pan stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteMenuTest {
    BaiduPanStandIn server;
    Path dir;
    String root;
    RemoteFilePlugin plugin;

    /** The sign-in page's redirect (the stand-in's authorize page on baiduApiBase), as a browser sees it. */
    String redirect(String page) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        return c.getHeaderField("Location");
    }

    /** The settings are kept in a static field between tests: each test starts and ends with no account. */
    static void removeAccounts() {
        for (BaseFile disk : AppSettings.getInstance().getNetDiskList())
            AppSettings.getInstance().removeNetDisk(disk.getAbsolutePath());
    }

    @Before
    public void setUp() throws Exception {
        StartScreen.start(null);
        dir = Files.createTempDirectory("pan");
        Files.createDirectories(dir.resolve("docs"));
        server = new BaiduPanStandIn(0, dir);
        AppSettings.getInstance().putString("baiduApiBase", "http://127.0.0.1:" + server.port());
        removeAccounts();
        BaiduInfo info = BaiduInfo.getInstance();
        String account = info.getUserLoginName(info.getAuthCode(redirect(info.getOAuthLoginUrl())));
        root = PathUtils2.buildPath("baidu", account, "/");
        AppSettings.getInstance().addNetDisk(root, "My pan");
        plugin = new RemoteFilePlugin(App.context, BaseFile.createInstance(root));
        FileOptions page = new FileOptions();
        page.set("plugin", plugin);
        GalnoNoMainUI.getInstance().openUrl(root, page);
        waitFor(() -> shown().contains("docs"));
    }

    @After
    public void stop() {
        removeAccounts();
        server.stop();
    }

    String shown() {
        View page = plugin.getPageView().getView();
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        return texts(page);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    List<String> menu() {
        List<String> titles = new ArrayList<>();
        for (Object o : plugin.getMenuView(0).actions) titles.add(((ActionItem) o).title);
        return titles;
    }

    /** Clicks the page menu's entry that reads text. */
    void action(int text) {
        for (Object o : plugin.getMenuView(0).actions) {
            ActionItem a = (ActionItem) o;
            if (a.title.equals(App.context.getString(text))) {
                a.callback.onItemClick(plugin.getPageView().getView(), a.title);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(App.context.getString(text) + " not in " + menu());
    }

    @Test
    public void renameNetdiskPlace() {
        GalnoNoMainUI.getInstance().reloadHome();
        assertTrue(texts(GalnoNoMainUI.getInstance().getPluginArea()).contains("My pan"));
        ViewPlugin tile = plugin.buildMenu(GalnoNoMainUI.getInstance().getPluginArea());
        tile.setItemInfo(plugin.getCurrentItem());
        View home = tile.getContentView();
        assertTrue(texts(home).contains("My pan"));
        assertFalse(menu().toString(), menu().contains(App.context.getString(R.string.action_edit)));
        assertFalse(menu().toString(), menu().contains(App.context.getString(R.string.disk_usage)));
        action(R.string.action_rename);
        Dialog dlg = ShadowDialog.getLatestDialog();
        List<View> fields = new ArrayList<>();
        collect(dlg.getWindow().getDecorView(), EditText.class, fields);
        EditText name = (EditText) fields.get(0);
        // an empty name is refused: the dialog stays open and nothing is renamed
        name.setText("  ");
        dlg.getWindow().getDecorView().findViewWithTag(3).performClick();
        assertTrue(dlg.isShowing());
        assertEquals("My pan", plugin.getCurrentItem().title);

        name.setText("Work pan");
        dlg.getWindow().getDecorView().findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dlg.isShowing());
        assertEquals("Work pan", plugin.getCurrentItem().title);
        assertEquals("Work pan", AppSettings.getInstance().getNetDiskFileName(root));
        assertTrue(texts(home), texts(home).contains("Work pan"));
        assertEquals("Work pan", plugin.getTitle());
        GalnoNoMainUI.getInstance().reloadHome();
        assertTrue(texts(GalnoNoMainUI.getInstance().getPluginArea()).contains("Work pan"));
    }

    @Test
    public void logOutLeavesPlaceholderAccount() {
        action(R.string.netdisk_logout);
        List<?> accounts = BaseFile.createInstance("netdisk://").list(null, null);
        assertEquals(1, accounts.size());
        BaseFile placeholder = (BaseFile) accounts.get(0);
        assertTrue(PathUtils2.getUserName(placeholder.getAbsolutePath()).startsWith("**%%FOOVIEW_FAKE_USERNAME**%%"));
        assertEquals("My pan", placeholder.getName());
    }

    /** The browser of the shown sign-in dialog follows its page to the redirect, which carries the code. */
    void signInOnShownPage() throws Exception {
        List<View> webs = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FVWebWidget.class, webs);
        FVWebWidget web = (FVWebWidget) webs.get(0);
        String login = shadowOf(web).getLastLoadedUrl();
        assertTrue(login, login.startsWith("http://127.0.0.1:" + server.port() + "/oauth/2.0/authorize?"));
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect(login), null);
    }

    /** The home's net-disk tile (the one saved account's). */
    HomeViewPlugin diskTile() {
        for (ViewPlugin t : GalnoNoMainUI.getInstance().getPluginArea().getTiles())
            if (t instanceof HomeViewPlugin && PathUtils2.isNetdiskPath(((HomeViewPlugin) t).getItemInfo().path)) return (HomeViewPlugin) t;
        return null;
    }

    @Test
    public void signInShowsItsTileAtOnce() throws Exception {
        action(R.string.netdisk_logout);
        // the placeholder's tile shows at once; its icon opens the page, which opens the sign-in
        assertTrue(diskTile().getItemInfo().path.contains("**%%FOOVIEW_FAKE_USERNAME**%%"));
        diskTile().getContentView().findViewById(R.id.home_icon).performClick();
        signInOnShownPage();
        waitFor(() -> !diskTile().getItemInfo().path.contains("**%%FOOVIEW_FAKE_USERNAME**%%"));
        assertEquals(AppSettings.getInstance().getNetDiskList().get(0).getAbsolutePath(), diskTile().getItemInfo().path);
        assertTrue(texts(diskTile().getContentView()).contains("My pan"));
    }

    @Test
    public void rejectedSignInLogsInAgain() throws Exception {
        server.expireTokens();
        plugin.onResume();
        // the listing fails (-2): the placeholder takes the account's place and sign-in opens
        waitFor(() -> !root.equals(plugin.getCurrentItem().path));
        assertTrue(plugin.getCurrentItem().path.contains("**%%FOOVIEW_FAKE_USERNAME**%%"));
        Files.createDirectories(dir.resolve("later"));
        signInOnShownPage();
        // each sign-in names a new account: the placeholder's item gives way to it
        waitFor(() -> !plugin.getCurrentItem().path.contains("**%%FOOVIEW_FAKE_USERNAME**%%"));
        String account = plugin.getCurrentItem().path;
        assertEquals("baidu", PathUtils2.getNetdiskType(account));
        assertEquals("My pan", plugin.getCurrentItem().title);
        List<?> accounts = BaseFile.createInstance("netdisk://").list(null, null);
        assertEquals(1, accounts.size());
        assertEquals(account, ((BaseFile) accounts.get(0)).getAbsolutePath());
        // the page opens again on the account
        waitFor(() -> shown().contains("later"));
    }
}
