package com.galnono.android.galnono.fvprocess;

/**
 * The accessibility service with gestures (canPerformGestures in its config). When both services
 * are enabled, this one is preferred and the plain one leaves events to it.
 */
public class FooAccessibilityServiceAdv extends FooAccessibilityService {
    private static FooAccessibilityServiceAdv advInstance;

    public static FooAccessibilityService getInstance() {
        return advInstance;
    }

    @Override
    public void onCreate() {
        advInstance = this;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (advInstance == this) {
            advInstance = null;
        }
        super.onDestroy();
    }
}
