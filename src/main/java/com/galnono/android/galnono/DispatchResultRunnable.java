package com.galnono.android.galnono;

import android.content.Context;
import android.view.WindowManager;
import callback.DismissCallback;
import com.galnono.android.App;
import menu.FloatWindow;

/**
 * Ends a window's work: a floating window other than the main one is closed, then the callback is told.
 */
class DispatchResultRunnable implements Runnable {
    final PluginHost host;
    final int resultCode;
    final DismissCallback callback;
    final FloatWindow source;

    DispatchResultRunnable(PluginHost host, int resultCode, DismissCallback callback, FloatWindow source) {
        this.host = host;
        this.resultCode = resultCode;
        this.callback = callback;
        this.source = source;
    }

    @Override
    public void run() {
        FVMainUIService service = FVMainUIService.getInstance();
        if (source != null && (service == null || source != service.mainWindow)) {
            if (App.windowManager != null) {
                App.windowManager.remove(source);
            }
            if (source.isAttachedToWindow()) {
                ((WindowManager) source.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(source);
            }
        }
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
