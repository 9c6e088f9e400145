package com.galnono.android.galnono.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** A settings page shown over the main window; dismiss takes it off the screen. */
public abstract class SettingsPanel extends LinearLayout {
    protected final Context context;

    public SettingsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
