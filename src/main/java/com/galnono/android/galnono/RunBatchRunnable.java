package com.galnono.android.galnono;

import callback.DismissCallback;
import com.galnono.android.App;
import java.util.List;

/**
 * Runs a batch off the main thread with its description as the window's subtitle; afterwards the subtitle goes and the callback is told.
 */
class RunBatchRunnable implements Runnable {
    final PluginHost host;
    final List desc;
    final Runnable batch;
    final DismissCallback callback;
    final boolean runInContainer;

    RunBatchRunnable(PluginHost host, List desc, Runnable batch, DismissCallback callback, boolean runInContainer) {
        this.host = host;
        this.desc = desc;
        this.batch = batch;
        this.callback = callback;
        this.runInContainer = runInContainer;
    }

    @Override
    public void run() {
        FVMainUIService service = FVMainUIService.getInstance();
        if (service != null && desc != null) {
            service.setSubtitle(android.text.TextUtils.join(", ", desc));
        }
        new Thread(() -> {
            try {
                batch.run();
            } finally {
                App.mainHandler.post(() -> {
                    if (service != null) {
                        service.setSubtitle(null);
                    }
                    if (callback != null) {
                        callback.onDismiss();
                    }
                });
            }
        }, "batch").start();
    }
}
