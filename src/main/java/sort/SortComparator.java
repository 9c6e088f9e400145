package sort;

import java.util.Comparator;

import app.vfs.BaseFile;
import sortkey.SortKeyProvider;

/** Base of the file-list orders: direction is 1 ascending, -1 descending. */
public abstract class SortComparator implements Comparator<Object> {
    protected int direction;

    public SortComparator(boolean descending) {
        this.direction = descending ? -1 : 1;
    }

    public abstract SortKeyProvider getSortKeyProvider();

    public boolean isDescending() {
        return direction < 0;
    }

    public String getSortName(BaseFile file) {
        return file.getName();
    }

    /** Names without case first, then with case; multiplied by sign. */
    public int compareNames(String a, String b, int sign) {
        int r = a.compareToIgnoreCase(b);
        if (r == 0) {
            r = a.compareTo(b);
        }
        return sign * r;
    }

    /** Text in this comparator's direction. */
    public int compareText(String a, String b) {
        return compareNames(a, b, direction);
    }
}
