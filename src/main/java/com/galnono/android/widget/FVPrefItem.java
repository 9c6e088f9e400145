package com.galnono.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * A settings row: an icon, its title (android:text) over a description, and a switch that is
 * shown once the row is made checkable (setChecked or a checked-change listener).
 */
public class FVPrefItem extends LinearLayout {
    private final ImageView iconView;
    private final TextView descText;
    private final Switch switchView;

    public FVPrefItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(16, 16, 16, 16);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(64, 64));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView titleText = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleText.setText(a.getText(0));
        a.recycle();
        texts.addView(titleText);
        descText = new TextView(context);
        texts.addView(descText);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new Switch(context);
        switchView.setVisibility(GONE);
        addView(switchView);
    }

    public void setChecked(boolean checked) {
        switchView.setVisibility(VISIBLE);
        switchView.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setVisibility(VISIBLE);
        switchView.setOnCheckedChangeListener(listener);
    }

    public void setDescText(String text) {
        descText.setText(text);
        descText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }
}
