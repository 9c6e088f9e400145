package com.galnono.android.galnono;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.StartScreen;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.galnono.ui.UrlOpener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import app.files.ResourceHelper;
import app.filter.FileFilter;
import app.vfs.BaseFile;
import app.vfs.BookmarkFile;
import app.vfs.MediaLibraryTest;
import app.vfs.VfsMiscTest;
import bookmarkdb.BookmarkDatabase;
import chooser.FilterFileChooser;
import galnono.backup.FileActions;
import menu.MenuView;
import menu.TaskContext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each picker that PluginHost opens for plug-ins (through App.mainController) hands back what was
 * picked on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    File dir;
    final Object[] result = new Object[2];
    TaskContext task;
    String ok;

    @Before
    public void setUp() throws Exception {
        StartScreen.start(null);
        task = new TaskContext(App.context);
        ok = ResourceHelper.getString(R.string.button_confirm);
        dir = new File(App.context.getFilesDir(), "work");
        dir.mkdirs();
        for (String name : new String[]{"a.txt", "b.txt", "p.jpg", "q.jpg", "s.mp3", "t.mp3"}) {
            Files.write(new File(dir, name).toPath(), name.getBytes());
        }
    }

    void answer(Object a, Object b) {
        result[0] = a;
        result[1] = b;
    }

    String path(String name) {
        return new File(dir, name).getAbsolutePath();
    }

    /** The MenuView shown last over the main window. */
    static MenuView shownDialog() {
        List views = ((ShadowWindowManagerImpl) Shadow.extract(App.context.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof MenuView) {
                return (MenuView) views.get(i);
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /** The first view of type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Clicks the row or button under root that shows text, as the user taps it. */
    static boolean tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The next activity the program started. */
    static Intent started() {
        return shadowOf((android.app.Application) App.context).getNextStartedActivity();
    }

    /** An installed app whose activity takes action on type. */
    static void app(String pkg, String action, String type) throws Exception {
        VfsMiscTest.install(pkg);
        shadowOf(App.context.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), new IntentFilter(action, type));
    }

    /** MediaStore rows for the files, as MediaLibraryTest's provider keeps them. */
    void media(int mediaType, String... names) throws Exception {
        Robolectric.setupContentProvider(MediaLibraryTest.MediaProvider.class, MediaStore.AUTHORITY);
        Field db = MediaLibraryTest.MediaProvider.class.getDeclaredField("db");
        db.setAccessible(true);
        for (String name : names) {
            ContentValues v = new ContentValues();
            v.put("_data", path(name));
            v.put("_display_name", name);
            v.put("media_type", mediaType);
            ((SQLiteDatabase) db.get(null)).insert("files", null, v);
        }
    }

    @Test
    public void filteredFilePickerListsAndHandsBackAcceptedFile() {
        App.mainController.openCategory(dir.getAbsolutePath(), false, true, "pick", FileFilter.PICTURE, this::answer, task);
        assertEquals(2, ((FilterFileChooser) shownDialog()).getEntries().size());
        tap(shownDialog(), "q.jpg");
        assertEquals(Boolean.TRUE, result[0]);
        assertEquals(Collections.singletonList(path("q.jpg")), result[1]);
    }

    @Test
    public void picturePickerHandsBackPickedPicture() throws Exception {
        media(1, "p.jpg", "q.jpg");
        MenuView dialog = App.mainController.createView(this::answer, true, false, task);
        dialog.show();
        tap(dialog, "p.jpg");
        tap(dialog, ok);
        assertEquals(Collections.singletonList(path("p.jpg")), result[1]);
    }

    @Test
    public void musicPickerHandsBackMarkedSongs() throws Exception {
        media(2, "s.mp3", "t.mp3");
        MenuView dialog = App.mainController.createDialog(false, false, this::answer, task);
        dialog.show();
        tap(dialog, "t.mp3");
        tap(dialog, ok);
        assertEquals(Collections.singletonList(path("t.mp3")), result[1]);
    }

    @Test
    public void bookmarkPickerHandsBackBookmarkedPath() {
        BookmarkDatabase.getInstance().add(new BookmarkFile("file", "Notes", path("a.txt")), 0);
        BookmarkDatabase.getInstance().add(new BookmarkFile("folder", "Work", dir.getAbsolutePath()), 0);
        App.mainController.openBrowser(null, "pick", true, null, this::answer, task);
        tap(shownDialog(), "Work/");
        assertEquals(Collections.singletonList(dir.getAbsolutePath()), result[1]);
    }

    @Test
    public void previewHandsBackShownFile() {
        BaseFile file = BaseFile.createInstance(path("a.txt"));
        App.mainController.searchWith("Use", file, task, this::answer);
        tap(shownDialog(), "Use");
        assertNull(result[0]);
        assertSame(file, result[1]);
    }

    @Test
    public void valuePickerHandsBackPickedValue() {
        App.mainController.showToast(App.context, task, 1, 9, "How many", this::answer);
        ValuePickerDialog dialog = (ValuePickerDialog) shownDialog();
        dialog.setValue(7);
        tap(dialog, ok);
        assertEquals("ret", result[0]);
        assertEquals(7, result[1]);
    }

    @Test
    public void saveNameDialogSavesBytesUnderTypedName() throws Exception {
        App.mainController.saveBytes(new byte[]{4, 5, 6});
        View content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        find(content, EditText.class).setText("n.bin");
        tap(content, ok);
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(AppPaths.downloadDir, "n.bin").toPath()));
    }

    @Test
    public void appPickerSendsIntentToPickedApp() throws Exception {
        app("org.example.mail", Intent.ACTION_SEND, "text/plain");
        app("org.example.chat", Intent.ACTION_SEND, "text/plain");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        App.mainController.startService("Send", 0, Collections.singletonList(path("a.txt")), send, this::answer, task);
        tap(shownDialog(), "org.example.chat.Main");
        tap(shownDialog(), ok);
        assertEquals("org.example.chat", result[1]);
        assertEquals("org.example.chat.Main", started().getComponent().getClassName());
    }

    @Test
    public void openAsPicksTypeThenApp() throws Exception {
        app("org.example.gallery", Intent.ACTION_VIEW, "image/*");
        App.mainController.setShown(path("a.txt"), true);
        Dialog choice = ShadowDialog.getLatestDialog();
        find(choice.findViewById(android.R.id.content), ListView.class).performItemClick(null, 0, 0);
        ((UrlOpener) shownDialog()).choose(0);
        Intent sent = started();
        assertEquals("org.example.gallery.Main", sent.getComponent().getClassName());
        assertEquals("image/*", sent.getType());
    }

    @Test
    public void shareSendsFileToPickedAppThenToTheSameAppAgain() throws Exception {
        app("org.example.mail", Intent.ACTION_SEND, "text/plain");
        app("org.example.chat", Intent.ACTION_SEND, "text/plain");
        App.mainController.shareIntent(FileActions.createShareIntent(Collections.singletonList(path("a.txt")), true),
                false, ResourceHelper.getString(R.string.action_share_via), null);
        tap(shownDialog(), "org.example.mail.Main");
        Intent sent = started();
        assertEquals("org.example.mail.Main", sent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(path("a.txt"))), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Share of one file goes to the app picked last, once storage may be read.
        ShadowEnvironment.addExternalDir(dir.getAbsolutePath());
        shadowOf((android.app.Application) App.context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        App.mainController.setItemList(Collections.singletonList(path("b.txt")));
        UrlOpener opener = (UrlOpener) shownDialog();
        assertEquals(1, opener.getApps().size());
        opener.choose(0);
        sent = started();
        assertEquals("org.example.mail.Main", sent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(path("b.txt"))), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void workflowPickerHandsBackPickedWorkflow() throws Exception {
        File flow = new File(AppPaths.appRootDir, "workflows/daily/backup.json");
        flow.getParentFile().mkdirs();
        Files.write(flow.toPath(), "{}".getBytes());
        App.mainController.openWithResult(null, "pick", this::answer, task);
        tap(shownDialog(), "backup");
        assertEquals(Collections.singletonList(flow.getAbsolutePath()), result[1]);
    }

    @Test
    public void workflowSelectDialogHandsBackPickedWorkflow() throws Exception {
        File flow = new File(AppPaths.appRootDir, "workflows/tools/clean.json");
        flow.getParentFile().mkdirs();
        Files.write(flow.toPath(), "{}".getBytes());
        App.mainController.showHint(true, task, this::answer);
        tap(shownDialog(), "clean");
        tap(shownDialog(), ok);
        assertEquals(Collections.singletonList(flow.getAbsolutePath()), result[1]);
    }
}
