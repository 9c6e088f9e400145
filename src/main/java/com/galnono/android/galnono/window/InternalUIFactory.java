package com.galnono.android.galnono.window;

import com.galnono.android.FooInternalUI;
import com.galnono.android.galnono.ContentContainerUI;
import com.galnono.android.galnono.ui.FooFloatWndUI;
import com.galnono.android.galnono.workflow.WorkflowUI;

import callback.DataCallback;
import workflows.WorkflowUtils;

/**
 * Makes the internal page for key in a floating window: a workflow key gets a WorkflowUI, any
 * other key a page listing that path. The page is shown in the window and handed to callback.
 */
public class InternalUIFactory {
    public FooInternalUI create(FooFloatWndUI window, String key, DataCallback callback) {
        FooInternalUI ui;
        if (WorkflowUtils.isWorkflow(key)) {
            ui = new WorkflowUI(window.getContext(), key);
        } else {
            ui = new FooInternalUI(window.getContext(), key);
            ContentContainerUI page = new ContentContainerUI(window.getContext());
            ui.addView(page);
            page.open(key, null);
        }
        window.showView(ui);
        if (callback != null) {
            callback.onData(Boolean.TRUE, ui);
        }
        return ui;
    }
}
