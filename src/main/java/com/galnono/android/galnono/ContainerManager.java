package com.galnono.android.galnono;

import android.view.View;
import android.view.ViewGroup;

import com.galnono.android.galnono.window.WindowEntry;
import com.galnono.android.galnono.window.WindowStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pages (ContentContainerUI) of the main window. The last one is on top and is the one
 * the host view shows.
 */
public class ContainerManager {
    final ViewGroup host;
    final WindowStack stack = new WindowStack();
    int current = -1;

    public ContainerManager(ViewGroup host) {
        this.host = host;
    }

    public List<ContentContainerUI> getContainers() {
        List<ContentContainerUI> list = new ArrayList<>();
        for (int i = 0; i < stack.size(); i++) {
            list.add(stack.get(i).container);
        }
        return list;
    }

    public WindowStack getWindowStack() {
        return stack;
    }

    public ContentContainerUI getCurrent() {
        return current < 0 ? null : stack.get(current).container;
    }

    public int getCurrentIndex() {
        return current;
    }

    /** Adds a page on top and shows it. */
    public void add(ContentContainerUI container) {
        stack.push(new WindowEntry(container));
        show(stack.size() - 1);
    }

    /** Shows the page at index; false when there is none. */
    public boolean show(int index) {
        if (index < 0 || index >= stack.size()) {
            return false;
        }
        current = index;
        host.removeAllViews();
        ContentContainerUI c = stack.get(index).container;
        if (c.getParent() instanceof ViewGroup) {
            ((ViewGroup) c.getParent()).removeView(c);
        }
        host.addView(c, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    /** Closes the pages from start to end (exclusive), keeping at least one; returns how many. */
    public int closeRange(int start, int end) {
        int closed = 0;
        for (int i = Math.min(end, stack.size()) - 1; i >= Math.max(start, 0) && stack.size() > 1; i--) {
            stack.remove(i).container.close();
            closed++;
        }
        show(Math.min(current, stack.size() - 1));
        return closed;
    }

    /** Closes the top page and shows the one below, if any. */
    public void dismiss() {
        if (stack.size() > 1) {
            stack.remove(stack.size() - 1).container.close();
            show(stack.size() - 1);
        }
    }

    /** The index of the page that holds view, or -1. */
    public int indexOf(View view) {
        for (int i = 0; i < stack.size(); i++) {
            View v = view;
            while (v != null) {
                if (v == stack.get(i).container) {
                    return i;
                }
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
        }
        return -1;
    }

    public void destroy() {
        host.removeAllViews();
        stack.clear();
        current = -1;
    }
}
