package com.galnono.android.galnono.ui;

import android.content.Context;
import android.view.View;

import com.galnono.android.FooInternalUI;

import java.util.ArrayList;
import java.util.List;

import menu.ContentView;
import menu.FloatWindow;

/**
 * A floating window that shows one content view at a time and keeps the internal pages
 * (FooInternalUI) opened in it, newest last.
 */
public class FooFloatWndUI extends FloatWindow {
    private final List<FooInternalUI> internalUIs = new ArrayList<>();
    private ContentView contentView;

    public FooFloatWndUI(Context context) {
        super(context);
    }

    @Override
    public void showView(View view) {
        super.showView(view);
        contentView = new ContentView(view);
        if (view instanceof FooInternalUI) {
            internalUIs.remove(view);
            internalUIs.add((FooInternalUI) view);
        }
    }

    public ContentView getContentView() {
        return contentView;
    }

    public FooInternalUI getLastInternalUI() {
        return internalUIs.isEmpty() ? null : internalUIs.get(internalUIs.size() - 1);
    }
}
