/*
 * An ImageView that paints its own content. A filled circle is drawn behind a centered icon
 * bitmap, and the icon is tinted by one of two lazily built paints, chosen by selection state.
 * setIndicatorState slides the circle sideways by a fraction of the view width and, at rate zero,
 * settles the selected state. setDrawBitmap and setIconSize supply the icon and its size. onDraw
 * does not call super, so the ImageView's own drawable is not painted.
 */
package app.ui.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.widget.ImageView;

import com.galnono.android.galnono.fvfile.R;

import app.files.ResourceHelper;

public class IndicatorImageView extends ImageView {
    private Paint indicatorPaint;
    private Paint filterPaint;
    private Paint filterSelectedPaint;
    /**
     * Drawn scaled into bitmapRect. When it is null, only the circle appears.
     */
    Bitmap bitmap;
    /**
     * Reused on every draw to avoid allocating in onDraw.
     */
    private Rect bitmapRect = new Rect();
    private boolean selected = false;
    /**
     * A fraction of the view width by which the circle's centre is shifted horizontally.
     */
    private float indicatorOffset = 0;
    private boolean visible = false;
    /**
     * Zero means the icon size is derived from the view dimensions in onDraw.
     */
    private int iconSize;

    public IndicatorImageView(Context context) {
        super(context);
    }


    /**
     * Created on first use, with its colour read once, so later resource changes are not picked
     * up.
     */
    private Paint getPaint() {

        if (indicatorPaint == null) {
            indicatorPaint = new Paint();
            indicatorPaint.setStyle(Paint.Style.FILL);
            indicatorPaint.setAntiAlias(true);
            indicatorPaint.setColor(ResourceHelper.getColor(R.color.icon_indicator_bg));
        }

        return indicatorPaint;

    }

    private Paint getFilterPaint() {

        if (filterPaint == null) {
            filterPaint = new Paint();
            filterPaint.setFilterBitmap(true);
            int color = ResourceHelper.getColor(R.color.filter_icon_indicator);
            // The tint is applied only when the colour's alpha byte is non-zero. A fully
            // transparent colour leaves the bitmap's own colours. An opaque one replaces the
            // colour of every drawn pixel under SRC_IN.
            if ((color & 0xff000000) != 0) {
                filterPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }

        return filterPaint;

    }

    private Paint getPaintSelected() {

        if (filterSelectedPaint == null) {
            filterSelectedPaint = new Paint();
            filterSelectedPaint.setFilterBitmap(true);
            int color = ResourceHelper.getColor(R.color.filter_icon_indicator_selected);
            if ((color & 0xff000000) != 0) {
                filterSelectedPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }

        return filterSelectedPaint;
    }

    /**
     * Returns early when neither value changed, to avoid a redraw. selected changes only when rate
     * is exactly 0, so during a non-zero offset the tint keeps its previous state.
     */
    public void setIndicatorState(boolean visible, float rate) {
        if (this.visible == visible && indicatorOffset == rate) {
            return;
        }

        this.visible = visible;
        if (rate == 0) {
            selected = visible;
        }
        indicatorOffset = rate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int cx = viewWidth / 2;
        int cy = viewHeight / 2;
        // size is half the icon square's side. For a 120x90 view with iconSize 0: cx=60, cy=45,
        // size=45*2/3=30, giving the rect (30,15)-(90,75). With iconSize 48, size is 24.
        int size = iconSize > 0 ? iconSize / 2 : (Math.min(cx, cy) * 2 / 3);
        bitmapRect.set(cx - size, cy - size, cx + size, cy + size);
        if (visible || selected) {
            // The radius is half the view width. An offset of 0.5 moves the circle's centre half a
            // view to the right.
            canvas.drawCircle(cx + viewWidth * indicatorOffset, cy, cx, getPaint());
        }

        if (selected) {
            if (bitmap != null)
                canvas.drawBitmap(bitmap, null, bitmapRect, getPaintSelected());
        } else {
            if (bitmap != null)
                canvas.drawBitmap(bitmap, null, bitmapRect, getFilterPaint());
        }
    }

    public void setDrawBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before layout the width is 0, so invalidating would be pointless. The first draw will
        // pick the bitmap up.
        if (getWidth() > 0) {
            invalidate();
        }
    }

    /**
     * Does not invalidate. The new size applies on the next draw.
     */
    public void setIconSize(int size) {
        iconSize = size;
    }
}
