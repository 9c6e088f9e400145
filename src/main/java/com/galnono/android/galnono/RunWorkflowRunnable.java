package com.galnono.android.galnono;

import callback.CompletionCallback;
import com.galnono.android.FooInternalUI;
import com.galnono.android.galnono.ui.FooFloatWndUI;
import com.galnono.android.galnono.workflow.WorkflowUI;
import java.util.List;
import menu.FloatWindow;
import workflow.WorkflowInfo;

/**
 * Runs workflow w in the page's workflow UI, once that UI is the page's last internal page.
 */
class RunWorkflowRunnable implements Runnable {
    final PluginHost host;
    final WorkflowInfo w;
    final boolean autoClose;
    final List fileList;
    final FloatWindow page;
    final CompletionCallback callback;

    RunWorkflowRunnable(PluginHost host, WorkflowInfo w, boolean autoClose, List fileList, FloatWindow page, CompletionCallback callback) {
        this.host = host;
        this.w = w;
        this.autoClose = autoClose;
        this.fileList = fileList;
        this.page = page;
        this.callback = callback;
    }

    @Override
    public void run() {
        FooInternalUI iui = ((FooFloatWndUI) page).getLastInternalUI();
        if (iui instanceof WorkflowUI) {
            ((WorkflowUI) iui).workflow.title = w.title;
            ((WorkflowUI) iui).run(autoClose, fileList, new WorkflowFinishListener(host, host.isActive(), callback));
        }
    }
}
