package chooser;

import android.content.Context;

import app.filter.FileFilter;
import app.vfs.BaseFile;

import menu.TaskContext;

/**
 * Picks music (from "music://") or videos (from "video://"); several may be marked. The caller's
 * positive button reads getSelected().
 */
public class MediaChooser extends FileChooser {
    public MediaChooser(Context context, TaskContext task, boolean video) {
        super(context, video ? "video://" : "music://", video ? VIDEO : FileFilter.MUSIC, task);
        setMultiSelect(true);
    }

    static final FileFilter VIDEO = new FileFilter() {
        @Override
        public boolean accept(BaseFile file) {
            return app.files.FileTypes.isVideo(file.getName());
        }
    };
}
