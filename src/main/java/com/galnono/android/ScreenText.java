package com.galnono.android;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * A text read from the screen with its bounds in screen coordinates. Texts are ordered as they are
 * read: by rows from the top, then from the left. The source node is kept only when asked for.
 */
public class ScreenText {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public final String text;
    /** An id of the source node (its hash), 0 when none. */
    public final int id;
    public AccessibilityNodeInfo node;

    public ScreenText(int left, int top, int right, int bottom, String text) {
        this(left, top, right, bottom, text, 0);
    }

    public ScreenText(int left, int top, int right, int bottom, String text, int id) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.text = text;
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public int getArea() {
        return Math.max(0, right - left) * Math.max(0, bottom - top);
    }

    /** Whether the two share a row: their vertical ranges overlap. */
    public boolean isBeside(ScreenText o) {
        return top < o.bottom && o.top < bottom;
    }

    /** Whether this comes first in reading order: wholly above, or on the same row and starting higher. */
    public boolean isAbove(ScreenText o) {
        return bottom <= o.top || (isBeside(o) && top < o.top);
    }

    /** Whether the rectangle holds this text's bounds. */
    public boolean isInside(Rect r) {
        return r.left <= left && r.top <= top && r.right >= right && r.bottom >= bottom;
    }

    /** Same bounds and same text. */
    public boolean isSameAs(ScreenText o) {
        return left == o.left && top == o.top && right == o.right && bottom == o.bottom
                && (text == null ? o.text == null : text.equals(o.text));
    }

    public int overlapArea(ScreenText o) {
        int w = Math.min(right, o.right) - Math.max(left, o.left);
        int h = Math.min(bottom, o.bottom) - Math.max(top, o.top);
        return w > 0 && h > 0 ? w * h : 0;
    }

    @Override
    public String toString() {
        return text + " [" + left + "," + top + "][" + right + "," + bottom + "]";
    }
}
