package com.galnono.android.galnono;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import app.files.FileOptions;
import com.galnono.android.App;
import com.galnono.android.galnono.ui.FooFloatWndUI;

/**
 * Opens text: in a new floating window when option says "open_in_new_float_window", else in the main window's page.
 */
class SetLabelRunnable implements Runnable {
    final PluginHost host;
    final FileOptions option;
    final String text;

    SetLabelRunnable(PluginHost host, FileOptions option, String text) {
        this.host = host;
        this.option = option;
        this.text = text;
    }

    @Override
    public void run() {
        if (option != null && Boolean.TRUE.equals(option.get("open_in_new_float_window"))) {
            FooFloatWndUI window = new FooFloatWndUI(host.mainUi.getContext());
            host.createInternalUI(window, text, null);
            App.windowManager.add(window);
            // Shown over other apps as the main window is (FVMainUIService.showMainWindow).
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.TOP | Gravity.START;
            ((WindowManager) window.getContext().getSystemService(Context.WINDOW_SERVICE)).addView(window, lp);
            return;
        }
        host.mainUi.openUrl(text, option);
    }
}
