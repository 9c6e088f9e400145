package com.galnono.android.dialog;

import android.content.Context;

import menu.TaskContext;

/** Shows a title and a body view the caller gives, with the buttons the caller sets. */
public class MessageDialog extends BaseDialog {
    public MessageDialog(Context context, String title, TaskContext taskContext) {
        super(context, taskContext);
        setTitle(title);
    }
}
