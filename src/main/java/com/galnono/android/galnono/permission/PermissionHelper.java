package com.galnono.android.galnono.permission;

import android.content.Context;
import android.provider.Settings;

import com.galnono.android.App;
import com.galnono.android.galnono.fvprocess.FooAccessibilityService;

/** Reads from the system settings whether the app's services are switched on. */
public class PermissionHelper {
    /** Whether one of the app's accessibility services is enabled. */
    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        String prefix = context.getPackageName() + "/";
        for (String s : enabled.split(":")) {
            if (s.startsWith(prefix) && s.contains(FooAccessibilityService.class.getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the app's own keyboard is the current input method. */
    public static boolean isKeyboardEnabled() {
        Context context = App.context;
        if (context == null) {
            return false;
        }
        String ime = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return ime != null && ime.startsWith(context.getPackageName() + "/");
    }
}
