package com.galnono.android.galnono;

import callback.CompletionCallback;
import com.galnono.android.galnono.workflow.WorkflowUI;

/**
 * When a workflow run ends: the main window is hidden again if it was hidden before the run, and the callback gets the outcome.
 */
class WorkflowFinishListener implements WorkflowUI.FinishListener {
    final PluginHost host;
    final boolean wasActive;
    final CompletionCallback callback;

    WorkflowFinishListener(PluginHost host, boolean wasActive, CompletionCallback callback) {
        this.host = host;
        this.wasActive = wasActive;
        this.callback = callback;
    }

    @Override
    public void onFinished(boolean success, Object result) {
        if (!wasActive) {
            host.setDarkMode(true);
        }
        if (callback != null) {
            callback.onComplete(success);
        }
    }
}
