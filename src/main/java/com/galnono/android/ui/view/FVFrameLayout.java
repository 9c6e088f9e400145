package com.galnono.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds a home tile's icon.
 */
public class FVFrameLayout extends FrameLayout {
    public FVFrameLayout(Context context) {
        super(context);
    }

    public FVFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
