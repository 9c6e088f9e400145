package chooser;

import android.content.Context;

import app.filter.FileFilter;

import menu.TaskContext;

/**
 * Picks pictures from a picture folder (such as "pic://"). The caller's positive button reads
 * getSelected().
 */
public class PictureChooserDialog extends FileChooser {
    public PictureChooserDialog(Context context, String path, boolean single, TaskContext task) {
        super(context, path, FileFilter.PICTURE, task);
        setMultiSelect(!single);
    }
}
