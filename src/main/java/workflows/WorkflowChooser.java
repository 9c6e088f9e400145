package workflows;

import android.content.Context;

import chooser.FileChooser;

import menu.TaskContext;

/**
 * Picks a workflow from the workflow folder (path, or "workflow://" when null).
 */
public class WorkflowChooser extends FileChooser {
    public WorkflowChooser(Context context, String path, TaskContext task) {
        super(context, path == null ? "workflow://" : path, task);
    }
}
