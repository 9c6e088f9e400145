package com.galnono.android.utils;

import android.os.Build;

import java.util.Locale;

/** What the maker's Android build asks of the app. */
public class DeviceUtils {
    private static String maker() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    /** MIUI: its own permission screens and rules for background windows. */
    public static boolean isOsRestricted() {
        return maker().contains("xiaomi") || Build.BRAND != null && Build.BRAND.toLowerCase(Locale.ROOT).contains("redmi");
    }

    /** Builds that hold back floating windows until their own "display pop-up windows" switch is on. */
    public static boolean isFloatingWindowRestricted() {
        String m = maker();
        return m.contains("oppo") || m.contains("vivo") || m.contains("meizu") || m.contains("huawei") || m.contains("honor");
    }

    /** Launchers that do not come to the front on GLOBAL_ACTION_HOME while an overlay is shown. */
    public static boolean isHomeIntentNeeded() {
        String m = maker();
        return m.contains("huawei") || m.contains("honor") || m.contains("meizu");
    }

    /** Builds that stop background services unless the app is locked in the recent apps. */
    public static boolean isLockScreenMode() {
        String m = maker();
        return isOsRestricted() || m.contains("oppo") || m.contains("vivo") || m.contains("oneplus");
    }

    /** Builds where the locking guide must be shown as a dialog over the current app. */
    public static boolean isGuideRequired() {
        return isOsRestricted();
    }
}
