/*
 * Minimal contract for listable entries: text for filtering and sorting, modification time, tagged
 * extras and filtered listing. LinkChecker reports whether a link's target exists.
 */
package app.vfs;

import java.util.List;

import app.files.FileOptions;
import app.filter.FileFilter;

public interface FileItem {

    public String getTextForFilter();

    public String getTextForOrder();

    public long getLastModified();

    public Object putExtra(String tag, Object obj);

    public Object getExtra(String tag);

    List list(FileFilter fileFilter, FileOptions option);

    interface LinkChecker {
        public boolean isLinkedFileExists();
    }
}
