package com.galnono.android.galnono.workflow;

import android.content.Context;

import com.galnono.android.FooInternalUI;
import com.galnono.android.galnono.FVMainUIService;

import java.util.ArrayList;
import java.util.List;

import workflow.WorkflowInfo;

/**
 * The page of a workflow. run hands the workflow's actions, with the files it is run on, to the
 * screen-automation side of FVMainUIService; the listener gets the outcome.
 */
public class WorkflowUI extends FooInternalUI {
    /** Told when a run ended, with whether it succeeded. */
    public interface FinishListener {
        void onFinished(boolean success, Object result);
    }

    public WorkflowInfo workflow;

    public WorkflowUI(Context context, String key) {
        super(context, key);
        workflow = new WorkflowInfo();
        workflow.id = key;
        workflow.path = key;
    }

    public void run(boolean autoClose, List files, FinishListener listener) {
        List actions = new ArrayList();
        actions.add("runWorkflow_" + workflow.id);
        if (files != null) {
            actions.addAll(files);
        }
        FVMainUIService.getInstance().runActions(null, actions, (ok, result) -> {
            if (listener != null) {
                listener.onFinished(Boolean.TRUE.equals(ok), result);
            }
        });
    }
}
