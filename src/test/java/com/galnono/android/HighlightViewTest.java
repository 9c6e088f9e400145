package com.galnono.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.WindowManager;

import com.galnono.android.galnono.fvfile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class HighlightViewTest {

    private static ShadowCanvas draw(HighlightView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** The overlay shown over the screen draws its border around the rect given, kept inside the screen. */
    @Test
    public void bordersTheGivenRect() {
        WindowManager wm = (WindowManager) App.context.getSystemService(Context.WINDOW_SERVICE);
        HighlightView view = new HighlightView(App.context);
        view.showAt(wm, new Rect(10, 20, 100000, 60));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isAttachedToWindow() && view.getWidth() > 0);

        ShadowCanvas shown = draw(view);
        assertEquals(1, shown.getRectPaintHistoryCount());
        assertEquals(new RectF(10, 20, view.getWidth(), 60), shown.getLastDrawnRect().rect);
        assertEquals(App.context.getColor(R.color.color_ff0288d1), shown.getLastDrawnRect().paint.getColor());

        view.updateRect(new Rect(5, 5, 30, 30));
        assertEquals(30f, draw(view).getLastDrawnRect().right, 0f);
    }
}
