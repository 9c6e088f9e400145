// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which cannot be had here: a sign-in
// service that talks to the WeChat app. Only the members the project calls; requests go to the
// WeChat app as an Intent, as the SDK does.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    /**
     * WeChat counts as installed when the package com.tencent.mm is; a request is started as
     * WeChat's entry activity with the request in its extras. WeChat's answer (the user's code)
     * comes back to the app's own entry activity, which hands it to the app's sign-in code.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp(String id) {
                Log.d("WXAPI", "registerApp " + id);
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Bundle b = new Bundle();
                req.toBundle(b);
                Intent i = new Intent().setClassName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity")
                        .putExtras(b)
                        .putExtra("_mmessage_appPackage", context.getPackageName())
                        .putExtra("_mmessage_content", "weixin://sendreq?appid=" + appId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return true;
            }
        };
    }
}
