package com.galnono.android.galnono.window;

import java.util.ArrayList;
import java.util.List;

import menu.FloatWindow;

/**
 * The floating windows on screen besides the main one (App.windowManager).
 */
public class FloatWindowManager {
    private final List<FloatWindow> windows = new ArrayList<>();

    public List<FloatWindow> getWindows() {
        return windows;
    }

    /** The path each floating window shows (its plug-in's URL), for windows that show one. */
    public List<String> getOpenedWindowPaths() {
        List<String> paths = new ArrayList<>();
        for (FloatWindow w : windows) {
            if (w.getCurrentWindowPlugin() != null && w.getCurrentWindowPlugin().getUrl() != null) {
                paths.add(w.getCurrentWindowPlugin().getUrl());
            }
        }
        return paths;
    }

    public void add(FloatWindow window) {
        if (!windows.contains(window)) {
            windows.add(window);
        }
    }

    public void remove(FloatWindow window) {
        windows.remove(window);
    }
}
