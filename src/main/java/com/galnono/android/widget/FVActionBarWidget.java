package com.galnono.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.files.ResourceHelper;

/**
 * The action bar of a page: back and forward navigation, window-size and menu buttons, and the
 * page's own buttons (refresh, edit, new), each an icon with its text as description.
 */
public class FVActionBarWidget extends LinearLayout {
    private final ImageView backButton;
    private final ImageView forwardButton;
    private final ImageView windowSizeButton;
    private final ImageView menuButton;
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

    private ImageView addIcon(LinearLayout parent) {
        ImageView v = new ImageView(getContext());
        parent.addView(v);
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

    public void setBackButton(int iconRes, String text) {
        backButton.setImageDrawable(ResourceHelper.getDrawable(iconRes));
        backButton.setContentDescription(text);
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
        ImageView v = addIcon(buttons);
        v.setImageDrawable(icon);
        v.setContentDescription(text);
        v.setOnClickListener(listener);
    }
}
