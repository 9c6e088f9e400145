package com.galnono.android.galnono.recommend;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.galnono.fvfile.R;

/**
 * The recommend page shown in the main window (layout recommend_ui): the app's name and, while
 * busy, a line telling that work is still going on.
 */
public class RecommendUI extends LinearLayout {
    TextView text;

    public RecommendUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(boolean busy) {
        removeAllViews();
        text = new TextView(getContext());
        text.setTextColor(Color.BLACK);
        String name = getContext().getString(R.string.app_name);
        text.setText(busy ? name + "\n" + getContext().getString(android.R.string.dialog_alert_title) : name);
        addView(text);
    }
}
