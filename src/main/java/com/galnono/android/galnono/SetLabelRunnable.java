package com.galnono.android.galnono;

import app.files.FileOptions;
import com.galnono.android.App;
import com.galnono.android.galnono.ui.FooFloatWndUI;
import com.galnono.android.galnono.window.FloatWindowManager;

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
            ((FloatWindowManager) App.windowManager).add(window);
            return;
        }
        host.mainUi.openUrl(text, option);
    }
}
