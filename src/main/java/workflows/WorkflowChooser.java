package workflows;

import android.content.Context;

import app.vfs.BaseFile;
import app.vfs.WorkflowFile;
import chooser.FileChooser;

import menu.TaskContext;

/**
 * Picks a workflow from the workflow folder (path, or "workflow://" when null).
 */
public class WorkflowChooser extends FileChooser {
    public WorkflowChooser(Context context, String path, TaskContext task) {
        super(context, path == null ? "workflow://" : path, task);
    }

    /** A workflow path lists the saved workflows (its WorkflowGroupFile lists only subgroups). */
    @Override
    protected BaseFile folder(String path) {
        return path.startsWith("workflow://") ? new WorkflowFile(path) : super.folder(path);
    }
}
