package workflows;

import android.content.Context;

import menu.TaskContext;

/**
 * Lists the saved workflows for a choice; mode 1 picks one, any other mode several. The caller's
 * positive button reads getSelected(). With cancelable set it has a cancel button too.
 */
public class WorkflowSelectDialog extends WorkflowChooser {
    public WorkflowSelectDialog(boolean cancelable, Context context, TaskContext task, int mode) {
        super(context, "workflow://", task);
        setMultiSelect(mode != 1);
        if (cancelable) {
            setDefaultNegativeButton();
        }
    }
}
