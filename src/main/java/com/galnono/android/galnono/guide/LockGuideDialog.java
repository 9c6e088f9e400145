package com.galnono.android.galnono.guide;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.galnono.android.dialog.BaseDialog;

/** Tells the user to lock the app in the recent-apps list, so the system does not stop it. */
public class LockGuideDialog extends BaseDialog {
    public LockGuideDialog(Context context, Activity activity) {
        super(activity != null ? activity : context, null);
        setTitle("Keep the app running");
        TextView body = new TextView(this.context);
        body.setText("Open the recent apps, press and hold this app and lock it, so the system does not stop it in the background.");
        setBodyView(body);
        setPositiveButton(android.R.string.ok, v -> getDialog().dismiss());
    }
}
