package com.galnono.android.widget;

/** A view that holds work (tasks, listeners) to let go of when its panel closes. */
public interface LifecycleWidget {
    void onDestroy();
}
