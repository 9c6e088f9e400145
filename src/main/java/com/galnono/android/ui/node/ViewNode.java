package com.galnono.android.ui.node;

import android.graphics.Rect;

/** A copy of one accessibility node in a dumped UI tree. */
public class ViewNode {
    public final Rect bounds = new Rect();
    public String text;
    public ViewNode parent;
    public int index;
    public int childCount;
    public boolean clickable;
    public Long nodeId;
    public String className;
    public int rowCount;
    public int columnCount;
    public int rowIndex = -1;
    public int columnIndex = -1;
    public ViewNode[] children;

    public static ViewNode obtain() {
        return new ViewNode();
    }

    @Override
    public String toString() {
        return className + " " + bounds.toShortString() + (text == null ? "" : " \"" + text + "\"");
    }
}
