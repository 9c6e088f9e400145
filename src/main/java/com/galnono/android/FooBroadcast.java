package com.galnono.android;

import android.content.Intent;

/** A broadcast that stays inside the app: the Intent is limited to the app's own package. */
public class FooBroadcast extends Intent {
    public FooBroadcast(String action) {
        super(action);
        if (App.context != null) {
            setPackage(App.context.getPackageName());
        }
    }
}
