package com.galnono.android.modules.fs.ui.widget;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.vfs.BaseFile;
import listeners.SelectionListener;

/**
 * The selection of a file list: taps select while selection mode is on; select all, none, or
 * everything between the first and last selected row. The callback may refuse an item, and
 * hears of each change with the count and the first and last selected index.
 */
public class FileSelector {

    public enum Action {
        SELECT_ALL, SELECT_NONE, SELECT_INTERVAL
    }

    public interface Callback {
        void onItemClick(Object item);

        boolean allowSelect(int select);

        void onSelectionChanged(List items, int selectCount, int firstIndex, int lastIndex);

        boolean canSelect(Object item);

        void onSelectModeChanged(boolean selecting);
    }

    private final FileListView view;
    private final TreeSet<Integer> selected = new TreeSet<>();
    private final List<SelectionListener> listeners = new ArrayList<>();
    private Callback callback;
    private boolean selecting = false;
    private boolean dragSelect = true;
    private boolean autoExit = true;
    private int lastToggled = -1;
    private boolean multi = true;
    private boolean selectable = false;

    public FileSelector(FileListView view) {
        this.view = view;
        view.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void addListener(SelectionListener listener) {
        listeners.add(listener);
    }

    /** With drag select, a long press selects every row from the last one tapped to it. */
    public void setDragSelectEnabled(boolean enabled) {
        this.dragSelect = enabled;
    }

    /** With auto exit, selection mode ends when the last item is unselected. */
    public void setAutoExitEnabled(boolean enabled) {
        this.autoExit = enabled;
    }

    public void setSelectionMode(boolean on) {
        if (selecting == on) {
            return;
        }
        selecting = on;
        if (!on) {
            selected.clear();
            changed();
        }
        if (callback != null) {
            callback.onSelectModeChanged(on);
        }
    }

    public boolean isSelecting() {
        return selecting;
    }

    public void setSelecting(boolean on) {
        setSelectionMode(on);
    }

    /** Without multi-select a tap replaces the selection. */
    public void setMultiSelect(boolean multi) {
        this.multi = multi;
    }

    /** A selectable list enters selection mode on the first tap. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void perform(Action action) {
        List<BaseFile> items = view.getShownFiles();
        switch (action) {
            case SELECT_ALL:
                for (int i = 0; i < items.size(); i++) {
                    if (canSelect(items.get(i))) {
                        selected.add(i);
                    }
                }
                break;
            case SELECT_NONE:
                selected.clear();
                break;
            case SELECT_INTERVAL:
                if (!selected.isEmpty()) {
                    selectRange(selected.first(), selected.last());
                }
                break;
        }
        changed();
    }

    /** The selected files in list order, only rows of the listing shown; empty when nothing is selected. */
    public List<BaseFile> getSelectedItems(boolean checkCurrent) {
        List<BaseFile> items = view.getShownFiles();
        List<BaseFile> result = new ArrayList<>();
        for (int i : selected) {
            if (i < items.size()) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    /** A tap: toggles the row while selecting; false when the tap is not the selector's. */
    public boolean onTap(BaseFile item, int position) {
        if (callback != null) {
            callback.onItemClick(item);
        }
        if (!selecting && selectable && !item.isDir()) {
            setSelectionMode(true);
        }
        if (!selecting) {
            return false;
        }
        if (selected.contains(position)) {
            selected.remove(position);
        } else if (canSelect(item)) {
            if (!multi) {
                selected.clear();
            }
            selected.add(position);
        }
        lastToggled = position;
        changed();
        return true;
    }

    /** A long press: with drag select, selects the rows between the last tapped one and it. */
    public boolean onLongPress(int position) {
        if (!selecting || !dragSelect || lastToggled < 0) {
            return false;
        }
        selectRange(Math.min(lastToggled, position), Math.max(lastToggled, position));
        lastToggled = position;
        changed();
        return true;
    }

    /** A new listing: its rows start unselected. */
    public void reset() {
        selected.clear();
        lastToggled = -1;
        changed();
    }

    private void selectRange(int from, int to) {
        List<BaseFile> items = view.getShownFiles();
        for (int i = from; i <= to && i < items.size(); i++) {
            if (canSelect(items.get(i))) {
                selected.add(i);
            }
        }
    }

    private boolean canSelect(BaseFile item) {
        return callback == null || (callback.canSelect(item) && callback.allowSelect(selected.size() + 1));
    }

    private void changed() {
        List<BaseFile> items = view.getShownFiles();
        view.listView.clearChoices();
        for (int i : selected) {
            view.listView.setItemChecked(i, true);
        }
        if (selected.isEmpty() && autoExit && selecting) {
            selecting = false;
            if (callback != null) {
                callback.onSelectModeChanged(false);
            }
        }
        int first = selected.isEmpty() ? -1 : selected.first();
        int last = selected.isEmpty() ? -1 : selected.last();
        if (callback != null) {
            callback.onSelectionChanged(items, selected.size(), first, last);
        }
        List<BaseFile> now = getSelectedItems(false);
        for (SelectionListener l : listeners) {
            l.onSelectionChanged(now);
        }
    }
}
