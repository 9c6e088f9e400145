package com.galnono.android.galnono.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.galnono.android.utils.AccessibilityUtils;

/**
 * Opens, one after the other, the system settings screens for the permissions asked for, then
 * closes: display over other apps, the app's details (storage and other runtime permissions),
 * notifications, and the accessibility services.
 */
public class PermissionSettingsActivity extends Activity {
    private static final String[] KEYS = {"overlay", "details", "notification", "accessibility"};
    private int step;

    public static void launch(Context context, boolean overlay, boolean details, boolean notification, boolean accessibility) {
        Intent intent = new Intent(context, PermissionSettingsActivity.class);
        intent.putExtra(KEYS[0], overlay).putExtra(KEYS[1], details).putExtra(KEYS[2], notification).putExtra(KEYS[3], accessibility);
        AccessibilityUtils.startActivitySafely(context, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // each return from a settings screen moves on to the next one asked for
        while (step < KEYS.length) {
            int i = step++;
            if (getIntent().getBooleanExtra(KEYS[i], false)) {
                startActivityForResult(settingsIntent(i), i);
                return;
            }
        }
        finish();
    }

    private Intent settingsIntent(int i) {
        Uri pkg = Uri.fromParts("package", getPackageName(), null);
        switch (i) {
            case 0:
                return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg);
            case 1:
                return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
            case 2:
                return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            default:
                return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
    }
}
