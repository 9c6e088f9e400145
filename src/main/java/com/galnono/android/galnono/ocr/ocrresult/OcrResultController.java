package com.galnono.android.galnono.ocr.ocrresult;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callback.StateCallback;

/**
 * The window that shows an OCR result. While the screen it belongs to is active, the window takes
 * touches and focus; while inactive it lets them through. State changes reach it through
 * stateCallback, 100 ms late and only while it shows.
 */
public class OcrResultController {
    final PopupWindow window;
    private final Handler handler = new Handler(Looper.getMainLooper());
    public final StateCallback stateCallback = new DelayedToggleCallback(this);

    public OcrResultController(View content) {
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(View anchor, int x, int y) {
        window.showAtLocation(anchor, 0, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }

    static Handler getHandler(OcrResultController c) {
        return c.handler;
    }

    static void updateState(OcrResultController c, boolean active) {
        c.window.setTouchable(active);
        c.window.setFocusable(active);
        c.window.update();
    }
}
