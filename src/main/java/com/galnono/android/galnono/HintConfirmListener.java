package com.galnono.android.galnono;

import callback.DataCallback;
import workflows.WorkflowSelectDialog;

/** The positive button of a WorkflowSelectDialog. */
class HintConfirmListener extends ChooserConfirmListener {

    HintConfirmListener(PluginHost host, WorkflowSelectDialog dialog, DataCallback callback) {
        super(host, dialog, callback);
    }
}
