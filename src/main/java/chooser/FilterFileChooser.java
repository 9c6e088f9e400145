package chooser;

import android.content.Context;

import app.filter.FileFilter;

import menu.TaskContext;

/**
 * A FileChooser that lists only the files the filter accepts.
 */
public class FilterFileChooser extends FileChooser {
    public FilterFileChooser(Context context, String path, FileFilter filter, TaskContext task) {
        super(context, path, filter, task);
    }
}
