package com.galnono.android;

import android.content.pm.PackageManager;

/** What the device has. */
public class DeviceFeatures {

    public static boolean hasFlashlight() {
        return App.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
