package app.ui.dialog;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.EditText;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import menu.TaskContext;

@RunWith(RobolectricTestRunner.class)
public class InputCheckDialogTest {

    /** The checkbox below the input answers isChecked; the video URL dialog has none and keeps no history. */
    @Test
    public void checkboxAndVideoUrlInput() {
        InputCheckDialog dialog = new InputCheckDialog(App.context, "name", true, new TaskContext(App.context));
        assertFalse(dialog.isChecked());
        ((CheckBox) dialog.bodyView.findViewById(R.id.emoji_pic_chooser_dlg_addtolib)).setChecked(true);
        assertTrue(dialog.isChecked());

        VideoUrlDialog url = new VideoUrlDialog(App.context, new TaskContext(App.context));
        assertFalse(url.isChecked());
        url.inputText.setText("http://127.0.0.1/v.mp4");
        assertEquals("http://127.0.0.1/v.mp4", url.getInputText());
        assertFalse(App.context.getSharedPreferences("input_history", 0).contains("video://"));
    }

    /** The text entered is offered again under the dialog's title; an empty one is not kept. */
    @Test
    public void emptyTextIsNotRemembered() {
        InputCheckDialog dialog = new InputCheckDialog(App.context, "rename", new TaskContext(App.context));
        dialog.inputText.setText("  ");
        assertEquals("  ", dialog.getInputText());
        assertFalse(App.context.getSharedPreferences("input_history", 0).contains("rename"));
        dialog.inputText.setText("draft");
        dialog.getInputText();
        assertEquals("draft", App.context.getSharedPreferences("input_history", 0).getString("rename", ""));
    }
}
