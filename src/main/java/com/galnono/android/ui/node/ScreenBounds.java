package com.galnono.android.ui.node;

import android.graphics.Rect;

/**
 * A window's bounds together with the screen size they were taken on, so that bounds recorded on
 * one screen can be compared with the bounds on another, within a tolerance in pixels.
 */
public class ScreenBounds {
    public final Rect rect = new Rect();
    public int screenWidth;
    public int screenHeight;
    public int tolerance;

    public void setSize(int screenWidth, int screenHeight, int tolerance) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.tolerance = tolerance;
    }

    /** This rectangle scaled to the other's screen size. */
    private Rect scaledTo(ScreenBounds other) {
        if (screenWidth <= 0 || screenHeight <= 0 || other.screenWidth <= 0 || other.screenHeight <= 0) {
            return new Rect(rect);
        }
        float sx = other.screenWidth / (float) screenWidth;
        float sy = other.screenHeight / (float) screenHeight;
        return new Rect(Math.round(rect.left * sx), Math.round(rect.top * sy), Math.round(rect.right * sx), Math.round(rect.bottom * sy));
    }

    /** Whether these bounds lie within the other's bounds. */
    public boolean isInBounds(ScreenBounds other) {
        Rect r = scaledTo(other);
        int tol = Math.max(tolerance, other.tolerance);
        return r.left >= other.rect.left - tol && r.top >= other.rect.top - tol
                && r.right <= other.rect.right + tol && r.bottom <= other.rect.bottom + tol;
    }

    /** Whether the bounds are the same: every edge within the tolerance when exact, else the same size. */
    public boolean matchesNode(ScreenBounds other, boolean exact) {
        Rect r = scaledTo(other);
        int tol = Math.max(tolerance, other.tolerance);
        if (exact) {
            return Math.abs(r.left - other.rect.left) <= tol && Math.abs(r.top - other.rect.top) <= tol
                    && Math.abs(r.right - other.rect.right) <= tol && Math.abs(r.bottom - other.rect.bottom) <= tol;
        }
        return Math.abs(r.width() - other.rect.width()) <= tol && Math.abs(r.height() - other.rect.height()) <= tol;
    }
}
