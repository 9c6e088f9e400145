package com.galnono.android.plugin;

/**
 * A page or tile action: a MenuItem whose click hands the action's text to its listener, which
 * tells the actions apart by that text.
 */
public class ActionItem extends MenuItem {
    public interface OnActionListener extends MenuItem.Callback {
        void onActionClick(android.view.View v, String text);

        @Override
        default void onItemClick(android.view.View v, String data) {
            onActionClick(v, data);
        }
    }

    public ActionItem(String text, OnActionListener listener) {
        super(text, listener);
    }

    /** The text shown; the argument is unused by this kind of item. */
    public String getText(Object context) {
        return title;
    }
}
