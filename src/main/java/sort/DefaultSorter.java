package sort;

import app.vfs.BaseFile;
import sortkey.SortKeyProvider;

/** Order by name, ascending. */
public class DefaultSorter extends SortComparator {

    public DefaultSorter() {
        super(false);
    }

    @Override
    public SortKeyProvider getSortKeyProvider() {
        return null;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareText(getSortName((BaseFile) a), getSortName((BaseFile) b));
    }
}
