package com.galnono.android.galnono.guide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * The object a guide page's JavaScript reaches: it opens the settings page of this app, or a
 * link, from the page.
 */
public class SafeguardJSInterface {
    final Context context;

    public SafeguardJSInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void openAppSettings() {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @JavascriptInterface
    public void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @JavascriptInterface
    public String getPackageName() {
        return context.getPackageName();
    }
}
