package filelist;

import java.util.List;

/** Puts the files of a listing in the order they are shown. */
public interface FileSorter {
    void sort(List files);
}
