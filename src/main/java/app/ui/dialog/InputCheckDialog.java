/*
 * Input dialog that can carry an extra checkbox under its body. The four-argument constructor
 * wraps the existing bodyView inside an inflated layout and locates the checkbox there. The
 * shorter constructor builds the dialog without one. Each title update also switches edit mode
 * off.
 */
package app.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;

import com.galnono.android.App;
import com.galnono.android.dialog.input.FVCheckboxInput;

import app.files.DrawableUtils;

import inflater.ViewInflater;

import menu.TaskContext;

import com.galnono.android.galnono.fvfile.R;

public class InputCheckDialog extends BaseInputDialog {
    FVCheckboxInput checkbox = null;

    public InputCheckDialog(Context context, String title, TaskContext taskContext) {
        this(context, title,  false, taskContext);
    }

    /**
     * Returns false when the dialog was built without a checkbox.
     */
    public boolean isChecked() {
        if (checkbox != null) {
            return checkbox.isChecked();
        }
        return false;
    }

    @Override
    protected void updateTitle(String title) {
        super.updateTitle(title);
        setEditMode(false);
    }

    public InputCheckDialog(Context context, String title, boolean withCheckbox, TaskContext taskContext) {
        super(context, title, taskContext);
        if (withCheckbox) {
            LinearLayout linearLayout = (LinearLayout) ViewInflater.from(App.appContext).inflate(R.layout.emoji_pic_chooser_dlg, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            // A view that still has a parent cannot be added to another layout, so it is detached
            // first.
            DrawableUtils.removeFromParent(bodyView);
            // Inserted at index 0, with zero height and weight 1, so the body sits first and fills
            // the space the layout's other content leaves.
            linearLayout.addView(bodyView, 0, lp);
            bodyView = linearLayout;
            checkbox = (FVCheckboxInput) bodyView.findViewById(R.id.emoji_pic_chooser_dlg_addtolib);
            setBodyView(bodyView);
        }
    }
}
