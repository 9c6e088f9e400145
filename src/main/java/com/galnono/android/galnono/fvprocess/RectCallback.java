package com.galnono.android.galnono.fvprocess;

import android.graphics.Rect;

import callback.DataCallback;

/**
 * After text was put into the edit field at the rectangle, taps the field when clickTarget is
 * set, so that the target app reacts to the new text.
 */
public class RectCallback implements DataCallback {
    private final FooAccessibilityService service;
    private final boolean clickTarget;
    private final Rect rect;

    public RectCallback(FooAccessibilityService service, boolean clickTarget, Rect rect) {
        this.service = service;
        this.clickTarget = clickTarget;
        this.rect = new Rect(rect);
    }

    @Override
    public void onData(Object status, Object data) {
        if (clickTarget && service != null) {
            FooAccessibilityService.dispatchGesture(new int[]{rect.centerX(), rect.centerY()}, 10L, false, null);
        }
    }
}
