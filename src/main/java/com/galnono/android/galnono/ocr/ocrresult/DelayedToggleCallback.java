/*
 * Forwards active and inactive state changes to the owning OcrResultController, each one deferred
 * by 100 ms on the controller's handler and dropped if the controller's window is no longer
 * showing by then.
 */
package com.galnono.android.galnono.ocr.ocrresult;

import callback.StateCallback;

class DelayedToggleCallback implements StateCallback {
    final OcrResultController owner;

    DelayedToggleCallback(OcrResultController owner) {
        this.owner = owner;
    }

    @Override
    public void onInactive(Object obj) {
        OcrResultController.getHandler(this.owner).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delayed task runs, not when it is posted, so a window closed
                // during the delay gets no update.
                if (owner.window.isShowing()) {
                    OcrResultController.updateState(owner, false);
                }
            }
        }, 100L);
    }

    @Override
    public void onActive(Object obj) {
        OcrResultController.getHandler(this.owner).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (owner.window.isShowing()) {
                    OcrResultController.updateState(owner, true);
                }
            }
        }, 100L);
    }
}
