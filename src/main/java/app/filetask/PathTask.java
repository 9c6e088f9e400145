/*
 * Base task whose subclasses report the path they work on.
 */
package app.filetask;

import com.galnono.android.task.Task;

import menu.TaskContext;

public abstract class PathTask extends Task {

    public PathTask(TaskContext taskContext) {
        super(taskContext);
    }

    public abstract String getPath();
}
