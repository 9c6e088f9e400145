/*
 * Draws a coloured outline rectangle in a full-screen, transparent overlay window that takes
 * neither touches nor focus, so the content underneath stays usable. showAt adds the view to a
 * WindowManager with the shared layout params and sets the first rectangle; updateRect moves it
 * later, and each change triggers a redraw that clamps and strokes the rectangle.
 */
package com.galnono.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.galnono.android.galnono.fvfile.R;
import app.files.DimenUtils;
import app.files.DrawableUtils;
import app.files.ResourceHelper;

public class HighlightView extends View {
    private Rect highlightRect = null;
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, DrawableUtils.windowType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR),
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

    public HighlightView(Context context) {
        super(context);
    }

    /**
     * Flags are OR-ed into the same params object that showAt hands to DrawableUtils.addView.
     */
    public void addFlags(int flags) {
        layoutParams.flags |= flags;
    }

    public WindowManager.LayoutParams getDrawerParams() {
        return layoutParams;
    }

    public void attachTo(WindowManager wm) {
        DrawableUtils.attachView(wm, this);
    }

    public void showAt(WindowManager wm, Rect rect) {
        DrawableUtils.addView(wm, this, layoutParams);
        // Keeps the caller's Rect object itself, not a copy; updateRect does the same.
        highlightRect = rect;
        invalidate();
    }

    public void updateRect(Rect rect) {
        highlightRect = rect;
        invalidate();
    }

    Paint borderPaint = null;
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The paint is built on the first draw and reused afterwards; the stroke is 4dp wide.
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setColor(ResourceHelper.getColor(R.color.color_ff0288d1));
            borderPaint.setStrokeWidth(DimenUtils.dp(4));
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        if (highlightRect != null) {
            // Clamps the stored Rect in place, which changes the caller's object: on a view 1080
            // pixels wide, a right edge of 1200 becomes 1080. Left and top are not clamped.
            if (highlightRect.right > getWidth()) {
                highlightRect.right = getWidth();
            }
            if (highlightRect.bottom > getHeight()) {
                highlightRect.bottom = getHeight();
            }

            canvas.drawRect(highlightRect, borderPaint);
        }
    }
}
