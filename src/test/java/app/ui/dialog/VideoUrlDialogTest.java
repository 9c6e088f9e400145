package app.ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import menu.TaskContext;

@RunWith(RobolectricTestRunner.class)
public class VideoUrlDialogTest {

    /** The dialog shows the video:// title and the caller's buttons: OK hands back the URL typed, Cancel closes it. */
    @Test
    public void confirmHandsBackTheUrlTyped() {
        VideoUrlDialog dialog = new VideoUrlDialog(App.context, new TaskContext(App.context));
        List<String> urls = new ArrayList<>();
        dialog.setPositiveButton(R.string.button_confirm, v -> urls.add(dialog.getInputText()));
        dialog.setDefaultNegativeButton();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        View root = shown.getWindow().getDecorView();
        ArrayList<View> title = new ArrayList<>();
        root.findViewsWithText(title, "video://", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());

        dialog.inputText.setText("http://127.0.0.1/clip.mp4");
        root.findViewWithTag(3).performClick();
        assertEquals(List.of("http://127.0.0.1/clip.mp4"), urls);
        root.findViewWithTag(1).performClick();
        assertFalse(shown.isShowing());
        assertEquals(1, urls.size());
    }
}
