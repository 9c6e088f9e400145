package com.galnono.android.galnono.ui;

import menu.ListPopup;

/**
 * A ListPopup shown from a menu container; show(null, null) anchors it in that container.
 */
public class MenuPopup extends ListPopup {
    private final FooMenuContainer container;

    public MenuPopup(FooMenuContainer container) {
        super(container.getContext());
        this.container = container;
    }

    @Override
    public void show(android.view.View anchor, android.view.View fallback) {
        super.show(anchor, fallback != null ? fallback : container);
    }
}
