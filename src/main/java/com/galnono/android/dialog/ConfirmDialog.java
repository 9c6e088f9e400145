package com.galnono.android.dialog;

import android.content.Context;
import android.widget.TextView;

import menu.TaskContext;

/** Asks to confirm: a title, an optional message and the buttons the caller sets. */
public class ConfirmDialog extends BaseDialog {
    public ConfirmDialog(Context context, String title, TaskContext taskContext) {
        this(context, title, null, taskContext);
    }

    public ConfirmDialog(Context context, String title, String message, TaskContext taskContext) {
        super(context, taskContext);
        setTitle(title);
        if (message != null) {
            TextView text = new TextView(context);
            text.setText(message);
            setBodyView(text);
        }
    }
}
