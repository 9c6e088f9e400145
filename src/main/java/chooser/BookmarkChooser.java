package chooser;

import android.content.Context;

import app.vfs.BaseFile;

import java.util.List;

import menu.TaskContext;

/**
 * Picks from the bookmarks (path "bookmark://" or below). With categories given, only the
 * bookmarks whose path lies under one of them are listed; folders are picked as they are.
 */
public class BookmarkChooser extends FileChooser {
    public BookmarkChooser(Context context, String path, boolean single, List categories, TaskContext task) {
        super(context, path, categories == null || categories.isEmpty() ? null : (BaseFile f) -> {
            for (Object c : categories) {
                if (f.getAbsolutePath().startsWith(String.valueOf(c))) {
                    return true;
                }
            }
            return false;
        }, task);
        setMultiSelect(!single);
    }

    @Override
    public void click(BaseFile f, android.view.View row) {
        if (!multiSelect) {
            selected.clear();
            selected.add(f);
            choose();
            return;
        }
        super.click(f, row);
    }
}
