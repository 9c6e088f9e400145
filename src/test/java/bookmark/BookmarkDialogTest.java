package bookmark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.vfs.BaseFile;
import app.vfs.BookmarkFile;
import app.vfs.BookmarkRecord;
import bookmarkdb.BookmarkDatabase;
import bookmarks.BookmarkRepository;
import menu.TaskContext;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDialogTest {

    /** Waits until the list shows an entry of this name and returns its row. */
    private static int row(ListView list, String name) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                if (name.equals(((BaseFile) list.getAdapter().getItem(p)).getName())) {
                    return p;
                }
            }
            Thread.sleep(30);
        }
        throw new AssertionError(name + " not listed");
    }

    private static View find(View v, CharSequence text) {
        if (v instanceof Button && text.toString().contentEquals(((Button) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The favourites picker opens a group in place; the bookmark chosen there and confirmed (OK is shown) goes to the listener. */
    @Test
    public void opensAGroupAndHandsBackTheChosenBookmark() throws Exception {
        BookmarkRecord trips = new BookmarkRecord("trips");
        BookmarkRepository.getInstance().addGroup(trips);
        BookmarkRecord rome = new BookmarkRecord("rome");
        rome.parentId = trips.id;
        BookmarkRepository.getInstance().addGroup(rome);
        BookmarkDatabase.getInstance().add(new BookmarkFile("web", "Hotel", "http://127.0.0.1/hotel"), rome.id);

        BookmarkDialog dialog = new BookmarkDialog(App.context, new TaskContext(App.context));
        List<BaseFile> picked = new ArrayList<>();
        dialog.setListener(picked::add);
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        ListView list = shown.findViewById(R.id.foo_file_content);

        int group = row(list, "rome");
        list.performItemClick(null, group, 0);
        int hotel = row(list, "Hotel");
        assertTrue(picked.isEmpty());

        list.performItemClick(null, hotel, 0);
        View confirm = find(shown.getWindow().getDecorView(), App.context.getString(R.string.button_confirm));
        assertTrue(confirm.isShown());
        confirm.performClick();
        assertEquals(1, picked.size());
        assertEquals("http://127.0.0.1/hotel", picked.get(0).getPath());
        assertTrue(shown.isShowing());
    }

    /** OK with no bookmark chosen hands nothing back, and the picker stays open. */
    @Test
    public void confirmWithNothingChosenHandsBackNothing() throws Exception {
        BookmarkDatabase.getInstance().add(new BookmarkFile("web", "Inn", "http://127.0.0.1/inn"), 0);
        BookmarkDialog dialog = new BookmarkDialog(App.context, new TaskContext(App.context));
        List<BaseFile> picked = new ArrayList<>();
        dialog.setListener(picked::add);
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        row(shown.findViewById(R.id.foo_file_content), "Inn");
        find(shown.getWindow().getDecorView(), App.context.getString(R.string.button_confirm)).performClick();
        assertEquals(List.of(), picked);
        assertTrue(shown.isShowing());
    }
}
