package com.galnono.android;

import android.graphics.Rect;

/** A visible node on screen: its bounds, its text and its view id resource name. */
public class ScreenNode {
    public final Rect bounds;
    public final String text;
    public final String viewId;

    public ScreenNode(int left, int top, int right, int bottom, String text, String viewId) {
        this.bounds = new Rect(left, top, right, bottom);
        this.text = text;
        this.viewId = viewId;
    }

    @Override
    public String toString() {
        return text + " " + bounds.toShortString() + (viewId == null ? "" : " #" + viewId);
    }
}
