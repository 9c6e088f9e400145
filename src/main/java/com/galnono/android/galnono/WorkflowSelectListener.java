package com.galnono.android.galnono;

import callback.DataCallback;
import workflows.WorkflowChooser;

/**
 * Hands the paths picked in a WorkflowChooser to the callback (TRUE, list of paths).
 */
class WorkflowSelectListener extends FileChooserSelectListener {

    WorkflowSelectListener(PluginHost host, DataCallback callback, WorkflowChooser chooser) {
        super(host, callback, chooser);
    }
}
