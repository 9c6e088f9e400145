package com.galnono.android.listener;

import android.view.accessibility.AccessibilityEvent;

/** Told of the accessibility events of the windows on screen. */
public interface WindowEventListener {
    void onEvent(AccessibilityEvent event);
}
