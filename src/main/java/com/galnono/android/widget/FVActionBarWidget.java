package com.galnono.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.files.ResourceHelper;

/**
 * The action bar of a page: back and forward navigation, window-size and menu buttons, and the
 * page's own buttons (refresh, edit, new), each its icon with its text on it.
 */
public class FVActionBarWidget extends LinearLayout {
    private final TextView backButton;
    private final TextView forwardButton;
    private final TextView windowSizeButton;
    private final TextView menuButton;
    private final LinearLayout buttons;

    public FVActionBarWidget(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        backButton = addIcon(this);
        forwardButton = addIcon(this);
        buttons = new LinearLayout(context);
        addView(buttons, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        windowSizeButton = addIcon(this);
        menuButton = addIcon(this);
    }

    private TextView addIcon(LinearLayout parent) {
        TextView v = wordButton(getContext(), null, null);
        parent.addView(v);
        return v;
    }

    /** A button showing its icon with its word on it, readable on any icon colour. */
    public static TextView wordButton(Context context, Drawable icon, String text) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        v.setTypeface(Typeface.DEFAULT_BOLD);
        v.setShadowLayer(3, 0, 0, Color.BLACK);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        v.setPadding(pad, 0, pad, 0);
        v.setBackground(icon);
        v.setText(text);
        return v;
    }

    public void clearButtons() {
        buttons.removeAllViews();
    }

    public void setNavButtonsVisible(boolean forward, boolean back) {
        forwardButton.setVisibility(forward ? VISIBLE : GONE);
        backButton.setVisibility(back ? VISIBLE : GONE);
    }

    public void setWindowSizeBtnVisibility(boolean visible) {
        windowSizeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMenuBtnVisibility(boolean visible) {
        menuButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBackButton(int iconRes, String text, OnClickListener listener) {
        backButton.setBackground(ResourceHelper.getDrawable(iconRes));
        backButton.setText(text);
        backButton.setOnClickListener(listener);
    }

    public void setRefreshButton(Drawable icon, String text, OnClickListener listener) {
        addButton(icon, text, listener);
    }

    public void setEditButton(Drawable icon, String text, OnClickListener listener) {
        addButton(icon, text, listener);
    }

    public void setNewButton(Drawable icon, String text, OnClickListener listener) {
        addButton(icon, text, listener);
    }

    private void addButton(Drawable icon, String text, OnClickListener listener) {
        TextView v = addIcon(buttons);
        v.setBackground(icon);
        v.setText(text);
        v.setOnClickListener(listener);
    }
}
