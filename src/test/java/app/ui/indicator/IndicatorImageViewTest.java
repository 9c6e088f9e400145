package app.ui.indicator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class IndicatorImageViewTest {

    private static ShadowCanvas draw(IndicatorImageView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** The indicator circle is drawn behind the icon when shown, and moves by the rate times the width. */
    @Test
    public void drawsAndMovesTheIndicator() {
        IndicatorImageView view = new IndicatorImageView(App.context);
        view.layout(0, 0, 90, 60);
        view.setDrawBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals(0, draw(view).getCirclePaintHistoryCount());

        view.setIndicatorState(true, 0);
        ShadowCanvas shown = draw(view);
        assertEquals(1, shown.getCirclePaintHistoryCount());
        assertEquals(45f, shown.getDrawnCircle(0).centerX, 0f);
        assertEquals(30f, shown.getDrawnCircle(0).centerY, 0f);
        assertEquals(45f, shown.getDrawnCircle(0).radius, 0f);
        assertEquals(App.context.getColor(R.color.icon_indicator_bg), shown.getDrawnCircle(0).paint.getColor());
        assertTrue(shown.getDescription(), shown.getDescription().contains("at (25,10) with height=40 and width=40"));

        view.setIndicatorState(true, 0.5f);
        assertEquals(90f, draw(view).getDrawnCircle(0).centerX, 0f);
    }
}
