package com.galnono.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.ui.view.FVFrameLayout;

/**
 * A home tile (layout home_view_widget): an icon in a coloured frame, a title with an optional
 * description below, a right-hand area and the menu icons.
 */
public class FVHomeViewWidget extends LinearLayout {
    public ImageView iconView;
    FVFrameLayout iconLayout;
    TextView titleView;
    TextView descView;
    LinearLayout textArea;
    FrameLayout rightContainer;
    View indicator;

    public FVHomeViewWidget(Context context) {
        super(context);
    }

    public FVHomeViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Finds the parts of the inflated layout. */
    public void init() {
        iconView = findViewById(R.id.home_icon);
        iconLayout = findViewById(R.id.home_icon_layout);
        titleView = findViewById(R.id.home_title);
        descView = findViewById(R.id.home_desc);
        textArea = findViewById(R.id.home_text_area);
        rightContainer = findViewById(R.id.home_right);
        indicator = new View(getContext());
        indicator.setBackgroundColor(0xFFFF5722);
        indicator.setVisibility(GONE);
        textArea.addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, 4));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleVisibility(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows the bar under the title for three seconds. */
    public void setTitleIndicatorVisibility3S(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            postDelayed(() -> indicator.setVisibility(GONE), 3000);
        }
    }

    public void setDesc(String desc) {
        descView.setText(desc);
        descView.setVisibility(desc == null || desc.isEmpty() ? GONE : VISIBLE);
    }

    public void setIcon(Bitmap bmp) {
        iconView.setImageBitmap(bmp);
    }

    public void setIconBgBmp(Bitmap bmp) {
        iconLayout.setBackground(bmp == null ? null : new BitmapDrawable(getResources(), bmp));
    }

    public void setColor(int color) {
        iconLayout.setBackgroundColor(color);
    }

    public FVFrameLayout getIconLayout() {
        return iconLayout;
    }

    public void setRightContainerWidth(int width) {
        rightContainer.getLayoutParams().width = width;
        rightContainer.requestLayout();
    }

    public void addFrameView(View view, FrameLayout.LayoutParams params) {
        rightContainer.addView(view, params);
    }

    public void addLinearView(View view, LinearLayout.LayoutParams params) {
        textArea.addView(view, params);
    }
}
