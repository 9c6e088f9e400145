package com.galnono.android.galnono;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.galnono.android.App;
import com.galnono.android.StartScreen;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.keywords.TaggedFileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.files.FileTypes;
import app.task.archive.DecompressTask;
import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.ZipFile;
import chooser.FileChooser;
import com.galnono.android.galnono.ui.FooFloatWndUI;
import com.galnono.android.galnono.ui.UrlOpener;
import common.SystemUtils;
import history.RecentManager;
import menu.MenuView;
import menu.TaskContext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PluginHost's jobs, called as plug-ins call them: through App.mainController of the running
 * main window.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostTest {
    File dir;
    FVMainUIService service;
    final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        // A device with all shared storage readable (legacy storage), so local folders list
        // directly rather than through the root shell.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        service = StartScreen.start(null);
        dir = new File(App.context.getFilesDir(), "work");
        dir.mkdirs();
        write("a.txt", "alpha");
        write("b.txt", "beta");
    }

    File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Runs the main looper until the callback has answered (tasks run on their own threads). */
    void await() throws InterruptedException {
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    void answer(Object a, Object b) {
        result[0] = a;
        result[1] = b;
    }

    @Test
    public void deletesChosenFiles() throws Exception {
        App.mainController.showItems(Collections.singletonList(new File(dir, "a.txt").getAbsolutePath()), this::answer);
        await();
        assertEquals(Boolean.TRUE, result[0]);
        assertFalse(new File(dir, "a.txt").exists());
    }

    @Test
    public void deleteOfNothingAnswersFalse() {
        App.mainController.showItems(new ArrayList(), this::answer);
        assertEquals(Boolean.FALSE, result[0]);
    }

    @Test
    public void copiesFilesIntoFolder() throws Exception {
        File dest = new File(dir, "dest");
        dest.mkdirs();
        App.mainController.updateList(Collections.singletonList(new File(dir, "b.txt").getAbsolutePath()), dest.getAbsolutePath(), false, false, this::answer);
        await();
        assertEquals(Boolean.TRUE, result[0]);
        assertEquals("beta", new String(Files.readAllBytes(new File(dest, "b.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "b.txt").exists());
    }

    @Test
    public void renamesFile() throws Exception {
        App.mainController.openWithPair(new File(dir, "a.txt").getAbsolutePath(), "c.txt", this::answer);
        await();
        assertEquals(Boolean.TRUE, result[0]);
        assertTrue(new File(dir, "c.txt").exists());
        assertFalse(new File(dir, "a.txt").exists());
    }

    @Test
    public void unzipsArchive() throws Exception {
        File zip = new File(dir, "p.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("x/y.txt"));
            out.write("inner".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File dest = new File(dir, "out");
        App.mainController.saveRecord(zip.getAbsolutePath(), dest.getAbsolutePath(), null, null, this::answer);
        await();
        assertEquals(Boolean.TRUE, result[0]);
        assertEquals("inner", new String(Files.readAllBytes(new File(dest, "x/y.txt").toPath()), StandardCharsets.UTF_8));
    }

    /** As the script tools call them: App.compressFiles, then App.decompressFile and DecompressTask. */
    @Test
    public void compressesWithAndWithoutAPasswordAndExtractsAgain() throws Exception {
        byte[] data = new byte[70000];
        new Random(15).nextBytes(data);
        File sub = new File(dir, "sub");
        sub.mkdirs();
        Files.write(new File(sub, "c.bin").toPath(), data);
        List<String> files = Arrays.asList(new File(dir, "a.txt").getPath(), sub.getPath());
        for (String password : new String[]{null, "pw"}) {
            File zip = new File(dir, password + ".zip");
            File out = new File(dir, "out-" + password);
            App.instance.compressFiles(zip.getPath(), files, password, this::answer);
            assertEquals(Boolean.TRUE, result[0]);
            result[0] = null;
            App.instance.decompressFile(zip.getPath(), out.getPath(), password, null, this::answer);
            assertEquals(Boolean.TRUE, result[0]);
            result[0] = null;
            assertEquals("alpha", new String(Files.readAllBytes(new File(out, "a.txt").toPath()), StandardCharsets.UTF_8));
            assertArrayEquals(data, Files.readAllBytes(new File(out, "sub/c.bin").toPath()));
        }
        File one = new File(dir, "one");
        App.instance.decompressFile(new File(dir, "null.zip").getPath(), one.getPath(), null, "sub/c.bin", this::answer);
        assertArrayEquals(new String[]{"sub"}, one.list());
        File out = new File(dir, "task");
        DecompressTask task = new DecompressTask(ZipFile.open(ZipFile.buildZipUri(new File(dir, "pw.zip").getPath()), "pw", null).getFd(), out.getPath(), null, null);
        task.start(false, false);
        assertTrue(task.isSucceed());
        assertArrayEquals(data, Files.readAllBytes(new File(out, "sub/c.bin").toPath()));
    }

    @Test
    public void extractWithAWrongPasswordIsRefused() throws Exception {
        File zip = new File(dir, "locked.zip");
        App.instance.compressFiles(zip.getPath(), Collections.singletonList(new File(dir, "a.txt").getPath()), "pw", this::answer);
        result[0] = null;
        File out = new File(dir, "out");
        App.instance.decompressFile(zip.getPath(), out.getPath(), "nope", null, this::answer);
        assertEquals(Boolean.FALSE, result[0]);
        assertEquals("Wrong password", result[1]);
        assertFalse(new File(out, "a.txt").exists());
    }

    @Test
    public void openingFolderListsItAndRecentFills() {
        GalnoNoMainUI ui = GalnoNoMainUI.getInstance();
        ui.openUrl(dir.getAbsolutePath(), null);
        List<String> names = new ArrayList<>();
        for (app.vfs.BaseFile f : ui.getFiles()) {
            names.add(f.getName());
        }
        assertEquals(Arrays.asList("a.txt", "b.txt"), names);
        App.mainController.setRecent(Collections.singletonList(ui.getFiles().get(1)));
        assertEquals(new File(dir, "b.txt").getAbsolutePath(), RecentManager.getInstance().getList().getItems().get(0).file.getAbsolutePath());
    }

    @Test
    public void openRecentShowsRecentFilesTheFilterKeeps() {
        String a = new File(dir, "a.txt").getAbsolutePath();
        String b = new File(dir, "b.txt").getAbsolutePath();
        App.mainController.setRecent(Arrays.asList(BaseFile.createInstance(a), BaseFile.createInstance(b)));
        App.mainController.openRecent(new DeleteCallback() {
            public boolean isIncluded(String path) {
                return !path.equals(a);
            }

            public boolean hasExcludePaths() {
                return true;
            }

            public void onFileDeleted(BaseFile file) {
            }
        }, this::answer);
        String shown = MainWindowListTest.paths(GalnoNoMainUI.getInstance().getFiles());
        assertTrue(shown, shown.startsWith(b + "|"));
        assertFalse(shown, shown.contains(a + "|"));
        assertEquals(Boolean.TRUE, result[0]);
    }

    @Test
    public void keywordsShowAsTagsAndATapOpensTheItem() {
        TaggedFileItem work = new TaggedFileItem();
        work.path = dir.getAbsolutePath();
        work.tagText = "Work";
        work.fileType = 2;
        TaggedFileItem gone = new TaggedFileItem();
        gone.path = new File(dir, "gone").getAbsolutePath();
        gone.tagText = "Gone";
        gone.fileType = 2;
        App.controller.setTags(Arrays.asList(work, gone));
        shadowOf(Looper.getMainLooper()).idle();
        GalnoNoMainUI ui = GalnoNoMainUI.getInstance();
        assertEquals("Work|Gone|", HomeTilesTest.texts(ui.tagGroup));
        ui.tagGroup.getChildAt(0).performClick();
        assertEquals(dir.getAbsolutePath(), ui.getCurrentUrl());
        assertEquals(2, ui.getFiles().size());
        // a keyword whose folder is gone
        ui.tagGroup.getChildAt(1).performClick();
        assertEquals(App.context.getString(R.string.file_no_exist), ui.containerManager.getCurrent().emptyView.getText().toString());
    }

    @Test
    public void filePickerHandsBackPickedFile() {
        App.mainController.openCategory(dir.getAbsolutePath(), false, false, "pick", null, this::answer, new TaskContext(App.context));
        FileChooser chooser = (FileChooser) shownDialog();
        assertEquals(2, chooser.getEntries().size());
        chooser.click(chooser.getEntries().get(1), null);
        assertEquals(Boolean.TRUE, result[0]);
        assertEquals(Collections.singletonList(new File(dir, "b.txt").getAbsolutePath()), result[1]);
        assertFalse(chooser.isShowing());
    }

    @Test
    public void openWithSendsFileToPickedApp() {
        String path = new File(dir, "a.txt").getAbsolutePath();
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "org.example.viewer";
        ri.activityInfo.name = "org.example.viewer.View";
        ri.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = "org.example.viewer";
        shadowOf(App.context.getPackageManager()).addResolveInfoForIntent(
                SystemUtils.createViewIntent(path, FileTypes.getMimeType(path)), ri);
        App.mainController.setShown(path, false);
        UrlOpener opener = (UrlOpener) shownDialog();
        assertEquals(1, opener.getApps().size());
        opener.choose(0);
        Intent started = shadowOf((android.app.Application) App.context).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("org.example.viewer.View", started.getComponent().getClassName());
        assertTrue(started.getDataString().endsWith("a.txt"));
    }

    @Test
    public void panelIsHiddenAndShown() {
        App.mainController.setFlags(false, true, false);
        assertFalse(App.mainController.isVisible());
        assertFalse(App.mainController.isActive());
        App.mainController.setPanelState(true, false);
        assertTrue(App.mainController.isVisible());
    }

    /** A panel opened by its mode shows its list in a new floating window over other apps; its result closes it. */
    @Test
    public void modeOpensPanelInFloatingWindow() {
        WindowManager wm = (WindowManager) App.context.getSystemService(Context.WINDOW_SERVICE);
        App.mainController.setMode(2);
        shadowOf(Looper.getMainLooper()).idle();
        List views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        FooFloatWndUI window = (FooFloatWndUI) views.get(views.size() - 1);
        assertTrue(window != service.mainWindow && App.windowManager.getWindows().contains(window));
        List<View> pages = new ArrayList<>();
        HomeTilesTest.collect(window, ContentContainerUI.class, pages);
        assertEquals("history://", ((ContentContainerUI) pages.get(0)).getUrl());

        App.mainController.dispatchResult(0, null, window);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(window));
        assertFalse(App.windowManager.getWindows().contains(window));
        assertTrue(service.mainWindow.isAttachedToWindow());
    }

    MenuView shownDialog() {
        WindowManager wm = (WindowManager) App.context.getSystemService(Context.WINDOW_SERVICE);
        List views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof MenuView) {
                return (MenuView) views.get(i);
            }
        }
        throw new AssertionError("no dialog shown");
    }
}
