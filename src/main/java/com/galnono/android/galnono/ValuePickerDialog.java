package com.galnono.android.galnono;

import android.content.Context;
import android.widget.NumberPicker;

import menu.MenuView;
import menu.TaskContext;

/**
 * Asks for a whole number between min and max (both included); message is the title.
 */
public class ValuePickerDialog extends MenuView {
    final NumberPicker picker;

    public ValuePickerDialog(Context context, TaskContext task, int min, int max, String message) {
        super(context, task);
        setTitle(message);
        picker = new NumberPicker(context);
        picker.setMinValue(Math.min(min, max));
        picker.setMaxValue(Math.max(min, max));
        picker.setValue(Math.min(min, max));
        setBody(picker);
    }

    public Integer getValue() {
        return picker.getValue();
    }

    public void setValue(int value) {
        picker.setValue(value);
    }
}
