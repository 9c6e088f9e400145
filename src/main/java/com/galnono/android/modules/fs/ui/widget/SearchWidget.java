package com.galnono.android.modules.fs.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** The view a search plugin shows above its results (its own search options). */
public class SearchWidget extends FrameLayout {
    public SearchWidget(Context context) {
        super(context);
    }
}
