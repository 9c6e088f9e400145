package com.galnono.android.utils;

import android.os.Build;

public class SdkUtils {
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
