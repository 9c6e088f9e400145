package app.playlistui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.file.fv.playlist.Playlist;
import com.galnono.android.file.fv.playlist.PlaylistItem;
import com.galnono.android.modules.fs.ui.widget.FileListView;
import com.galnono.android.modules.fs.ui.widget.MultiTitleLayout;
import com.galnono.android.plugin.MenuItem;
import com.galnono.android.widget.FVActionBarWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import menu.TaskContext;

@RunWith(RobolectricTestRunner.class)
public class PlaylistPageTest {

    /** The media index, holding two tracks. */
    public static class Tracks extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < 2; i++) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    switch (projection[k]) {
                        case "_id": row[k] = i + 1; break;
                        case "_data": row[k] = "/sdcard/Music/song" + i + ".mp3"; break;
                        case "_display_name": row[k] = "song" + i + ".mp3"; break;
                        case "title": row[k] = "Song " + i; break;
                        case "album": row[k] = "Album"; break;
                        case "artist": row[k] = "Artist"; break;
                        default: row[k] = 1000;
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Chosen music files become the items of a new playlist; with none chosen nothing is saved. */
    @Test
    public void playlistIsCreatedFromChosenFiles() throws Exception {
        Robolectric.setupContentProvider(Tracks.class, "media");
        PlaylistPage page = new PlaylistPage(new View(App.context), new FVActionBarWidget(App.context),
                new MultiTitleLayout(App.context), 1) {
        };
        page.bindView(new FileListView(App.context));
        Playlist playlist = new Playlist();
        playlist.name = "Mix";
        playlist.type = 1;
        page.savePlaylistItems(new TaskContext(App.context), false, playlist);

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(chooser).getView();
        for (int i = 0; i < 200 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());

        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(Playlist.queryByName("Mix", 1));
        assertTrue(chooser.isShowing());

        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Playlist saved = Playlist.queryByName("Mix", 1);
        assertNotNull(saved);
        List<PlaylistItem> items = PlaylistItem.queryByPlaylist(saved.getId());
        assertEquals(2, items.size());
        assertEquals("Song 0", items.get(0).title);
        assertEquals("Album", items.get(0).album);
        assertEquals("Mix", items.get(1).playListName);
    }

    /** A new playlist named like one of its type is refused with a message, and the name dialog stays open. */
    @Test
    public void newPlaylistWithATakenNameIsRefused() {
        Playlist old = new Playlist();
        old.name = "Jazz";
        old.type = 1;
        old.save();
        PlaylistPage page = new PlaylistPage(new View(App.context), new FVActionBarWidget(App.context),
                new MultiTitleLayout(App.context), 1) {
        };
        page.bindView(new FileListView(App.context));
        ((MenuItem) page.getMenuItems().get(1)).callback.onItemClick(new View(App.context), null);
        Dialog input = ShadowDialog.getLatestDialog();
        ViewGroup dlg = (ViewGroup) input.getWindow().getDecorView();
        ArrayList<View> fields = new ArrayList<>();
        dlg.addFocusables(fields, View.FOCUS_DOWN);
        ((EditText) fields.get(0)).setText("Jazz");
        dlg.findViewWithTag(3).performClick();
        assertEquals(App.context.getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
    }

    /** Waits until the page's list shows count rows and returns their names. */
    static List<String> rows(FileListView view, int count) throws Exception {
        ListView list = (ListView) view.getChildAt(0);
        for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((app.vfs.BaseFile) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The page lists the playlists of its type; a tap on one shows its files, Back the playlists again and, there, stays. */
    @Test
    public void chosenPlaylistShowsItsFilesAndBackReturns() throws Exception {
        Playlist road = new Playlist();
        road.name = "Road";
        road.type = 2;
        road.save();
        for (String name : new String[]{"/sdcard/Movies/a.mp4", "/sdcard/Movies/b.mp4"}) {
            PlaylistItem item = new PlaylistItem();
            item.data = name;
            item.playListId = road.getId();
            item.type = 2;
            item.save();
        }
        FVActionBarWidget bar = new FVActionBarWidget(App.context);
        PlaylistPage page = new PlaylistPage(new View(App.context), bar, new MultiTitleLayout(App.context), 2) {
        };
        FileListView view = new FileListView(App.context);
        page.bindView(view);
        assertEquals(List.of("Road"), rows(view, 1));
        ((ListView) view.getChildAt(0)).performItemClick(null, 0, 0);
        assertEquals(List.of("a.mp4", "b.mp4"), rows(view, 2));
        View back = bar.getChildAt(0);
        back.performClick();
        assertEquals(List.of("Road"), rows(view, 1));
        back.performClick();
        assertEquals("playlist://2", view.getCurrentPath());
        assertEquals(List.of("Road"), rows(view, 1));
    }
}
