package com.galnono.android.modules.fs.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The title row of a page, with its text in the centre. */
public class MultiTitleLayout extends FrameLayout {
    private final TextView centerText;

    public MultiTitleLayout(Context context) {
        super(context);
        centerText = new TextView(context);
        addView(centerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCenterText(String text) {
        centerText.setText(text);
    }

    /** Lays the title out again; with show it is made visible as well. */
    public void refreshTitle(boolean show, boolean relayout) {
        if (show) {
            setVisibility(VISIBLE);
        }
        if (relayout) {
            requestLayout();
        }
        invalidate();
    }
}
