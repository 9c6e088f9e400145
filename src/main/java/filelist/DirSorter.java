package filelist;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.vfs.BaseFile;

/** Sorts with a comparator, optionally reversed, and (unless turned off) folders before files. */
public class DirSorter implements FileSorter {
    private boolean dirsFirst = true;
    private Comparator comparator;
    private boolean reverse;

    public void setDirsFirst(boolean dirsFirst) {
        this.dirsFirst = dirsFirst;
    }

    public void setComparator(Comparator comparator, boolean reverse) {
        this.comparator = comparator;
        this.reverse = reverse;
    }

    @Override
    public void sort(List files) {
        Comparator c = comparator;
        if (c == null) {
            return;
        }
        if (reverse) {
            c = Collections.reverseOrder(c);
        }
        if (dirsFirst) {
            final Comparator inner = c;
            c = new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    boolean da = ((BaseFile) a).isDir();
                    boolean db = ((BaseFile) b).isDir();
                    if (da != db) {
                        return da ? -1 : 1;
                    }
                    return inner.compare(a, b);
                }
            };
        }
        Collections.sort(files, c);
    }
}
