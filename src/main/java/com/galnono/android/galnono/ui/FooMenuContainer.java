package com.galnono.android.galnono.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a popup menu of the main window is anchored in.
 */
public class FooMenuContainer extends FrameLayout {
    public FooMenuContainer(Context context) {
        super(context);
    }
}
