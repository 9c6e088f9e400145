package com.galnono.android.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import menu.TaskContext;

/** Asks for a text (such as a file name), with the keyboard brought up. */
public class EditTextDialog extends BaseDialog {
    private final EditText editText;

    public EditTextDialog(Context context, String title, TaskContext taskContext) {
        super(context, taskContext);
        setTitle(title);
        editText = new EditText(context);
        editText.setSingleLine(true);
        setBodyView(editText);
    }

    public String getInput() {
        return editText.getText().toString();
    }

    public void selectAll() {
        editText.selectAll();
    }

    public void showInputMethod() {
        editText.requestFocus();
        editText.post(() -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
