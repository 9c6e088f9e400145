package com.galnono.android.dialog;

import android.content.Context;
import android.widget.TextView;

import menu.TaskContext;

/** Tells how something ended: a title and a message, with up to three buttons. */
public class ResultDialog extends BaseDialog {
    public ResultDialog(Context context, String title, String message, TaskContext taskContext) {
        super(context, taskContext);
        setTitle(title);
        TextView text = new TextView(context);
        text.setText(message);
        setBodyView(text);
    }
}
