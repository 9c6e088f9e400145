package com.galnono.android.galnono.window;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages open in the main window, oldest first.
 */
public class WindowStack {
    private final List<WindowEntry> entries = new ArrayList<>();

    public int size() {
        return entries.size();
    }

    public WindowEntry get(int index) {
        return entries.get(index);
    }

    public void push(WindowEntry entry) {
        entries.add(entry);
    }

    public WindowEntry remove(int index) {
        return entries.remove(index);
    }

    public void clear() {
        entries.clear();
    }
}
