package com.galnono.android.listener;

import android.view.View;

/**
 * Hides and shows a floating window for several reasons at once: each reason is a bit, and the
 * window is shown only while no reason hides it.
 */
public class WindowHelper {
    private final View window;
    private int hiddenReasons;

    public WindowHelper(View window) {
        this.window = window;
    }

    public void hide(int reason) {
        hiddenReasons |= reason;
        apply();
    }

    public void show(int reason) {
        hiddenReasons &= ~reason;
        apply();
    }

    private void apply() {
        final int visibility = hiddenReasons == 0 ? View.VISIBLE : View.GONE;
        window.post(new Runnable() {
            @Override
            public void run() {
                window.setVisibility(visibility);
            }
        });
    }
}
