package com.galnono.android.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/** Whether the user's language is written right to left. */
public class RtlUtils {
    public static boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
}
