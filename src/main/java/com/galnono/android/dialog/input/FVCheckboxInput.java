package com.galnono.android.dialog.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** A checkbox row of an input dialog, usable in layouts. */
public class FVCheckboxInput extends CheckBox {
    public FVCheckboxInput(Context context) {
        super(context);
    }

    public FVCheckboxInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
