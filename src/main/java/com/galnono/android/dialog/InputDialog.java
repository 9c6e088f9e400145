package com.galnono.android.dialog;

import android.content.Context;
import android.widget.EditText;

import menu.TaskContext;

/** Asks for one line of text, optionally starting from a given text. */
public class InputDialog extends BaseDialog {
    protected final EditText editText;

    public InputDialog(Context context, String title, TaskContext taskContext) {
        this(context, title, null, taskContext);
    }

    public InputDialog(Context context, String title, String text, TaskContext taskContext) {
        super(context, taskContext);
        setTitle(title);
        editText = new EditText(context);
        editText.setSingleLine(true);
        if (text != null) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
        setBodyView(editText);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getInputText() {
        return editText.getText().toString();
    }
}
