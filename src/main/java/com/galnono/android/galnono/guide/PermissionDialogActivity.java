package com.galnono.android.galnono.guide;

import android.app.Activity;
import android.os.Bundle;

import com.galnono.android.galnono.permission.PermissionHelper;

/**
 * Shows a guide dialog over a transparent activity, for when no window of the app can show one:
 * with extra "lock_dialog" the locking guide, else the permission guide. It closes with the dialog.
 */
public class PermissionDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("lock_dialog", false)) {
            LockGuideDialog dlg = new LockGuideDialog(this, this);
            dlg.setDismissListener(this::finish);
            dlg.show();
        } else {
            PermissionGuideDialog dlg = new PermissionGuideDialog(this, this, PermissionHelper.isAccessibilityEnabled(this));
            dlg.setDismissListener(this::finish);
            dlg.show();
        }
    }
}
