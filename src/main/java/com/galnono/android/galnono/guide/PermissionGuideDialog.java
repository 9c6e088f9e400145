package com.galnono.android.galnono.guide;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.galnono.android.dialog.BaseDialog;

/**
 * Shown once the accessibility service is on: lists what is still to grant and opens the
 * settings screens for it. With accessibilityDone the accessibility step is shown as done.
 */
public class PermissionGuideDialog extends BaseDialog {
    public PermissionGuideDialog(Context context, Activity activity, boolean accessibilityDone) {
        super(activity != null ? activity : context, null);
        final Context ctx = this.context;
        setTitle("Permissions");
        boolean overlay = !GuideHelper.shouldShow(ctx);
        TextView body = new TextView(ctx);
        body.setText((accessibilityDone ? "\u2713 " : "\u2022 ") + "Accessibility service\n"
                + (overlay ? "\u2713 " : "\u2022 ") + "Display over other apps");
        setBodyView(body);
        setPositiveButton(android.R.string.ok, v -> {
            getDialog().dismiss();
            if (!overlay || !accessibilityDone) {
                PermissionSettingsActivity.launch(ctx, !overlay, false, false, !accessibilityDone);
            }
        });
    }
}
