package listeners;

import java.util.List;

/** Hears of each change of a file list's selection. */
public interface SelectionListener {
    void onSelectionChanged(List selected);
}
