package com.galnono.android.galnono.guide;

import android.content.Context;
import android.provider.Settings;

/** Whether the permission guide is still needed: the app may not yet draw over other apps. */
public class GuideHelper {
    public static boolean shouldShow(Context context) {
        return !Settings.canDrawOverlays(context);
    }
}
