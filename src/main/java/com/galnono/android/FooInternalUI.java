package com.galnono.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A page shown inside a floating window (see InternalUIFactory); it keeps the key it was opened
 * with.
 */
public class FooInternalUI extends FrameLayout {
    public final String key;

    public FooInternalUI(Context context, String key) {
        super(context);
        this.key = key;
    }
}
