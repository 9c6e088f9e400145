package com.galnono.android.galnono.fvprocess;

import com.galnono.android.App;

/**
 * Lets a system dialog about the app (an uninstall prompt that names it) be reached: the floating
 * main window steps aside (hide reason 8) and comes back 10 s later.
 */
public class ViewRefresher {
    static final int REASON_SYSTEM_DIALOG = 8;

    public static void refresh() {
        if (FooAccessibilityService.mainWindowHelper == null || App.mainHandler == null) {
            return;
        }
        App.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (FooAccessibilityService.mainWindowHelper != null) {
                    FooAccessibilityService.mainWindowHelper.hide(REASON_SYSTEM_DIALOG);
                }
            }
        });
        App.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FooAccessibilityService.mainWindowHelper != null) {
                    FooAccessibilityService.mainWindowHelper.show(REASON_SYSTEM_DIALOG);
                }
            }
        }, 10000L);
    }
}
