package com.galnono.android.galnono.window;

import com.galnono.android.galnono.ContentContainerUI;

/**
 * One entry of the window stack: the page container it shows.
 */
public class WindowEntry {
    public ContentContainerUI container;

    public WindowEntry(ContentContainerUI container) {
        this.container = container;
    }
}
