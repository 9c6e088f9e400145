package com.galnono.android.modules.fs.ui.widget;

import android.content.Context;

import app.filter.FileFilter;
import sort.SortComparator;

/** A file list whose listing can leave out hidden entries. */
public class FileViewWidget extends FileListView {
    private FileFilter userFilter;
    private boolean showHidden = true;

    public FileViewWidget(Context context) {
        super(context);
    }

    /** Hidden entries (names starting with a dot) are listed only when this is on. */
    public void setShowHidden(boolean show) {
        this.showHidden = show;
        updateFilter();
    }

    /** Keeps only the entries the filter accepts (hidden ones still follow setShowHidden). */
    public void setFilter(FileFilter filter) {
        this.userFilter = filter;
        updateFilter();
    }

    private void updateFilter() {
        final FileFilter user = userFilter;
        final boolean hidden = showHidden;
        filter = file -> (hidden || FileFilter.DEFAULT.accept(file)) && (user == null || user.accept(file));
        refresh(true);
    }

    public void setSorter(SortComparator comparator) {
        setSorter(comparator, false);
    }
}
