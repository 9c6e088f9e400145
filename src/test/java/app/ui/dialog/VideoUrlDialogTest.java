package app.ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnono.android.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import menu.TaskContext;

@RunWith(RobolectricTestRunner.class)
public class VideoUrlDialogTest {

    /** The dialog shows with the video:// title, and hands back the URL typed in it. */
    @Test
    public void handsBackTheUrlTyped() {
        VideoUrlDialog dialog = new VideoUrlDialog(App.context, new TaskContext(App.context));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ViewGroup titleRow = (ViewGroup) ((ViewGroup) dialog.bodyView.getParent()).getChildAt(0);
        assertEquals("video://", ((TextView) titleRow.getChildAt(0)).getText().toString());

        dialog.inputText.setText("http://127.0.0.1/clip.mp4");
        assertEquals("http://127.0.0.1/clip.mp4", dialog.getInputText());
    }
}
