// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which cannot be had here: it talks to
// the WeChat app, which is not installed. Only the members the project calls; nothing is sent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    /** An API that reports WeChat as not installed and sends nothing. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp(String id) {
                Log.d("WXAPI", "registerApp " + id + ": WeChat SDK stand-in, not registered");
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.d("WXAPI", "sendReq " + req.getClass().getSimpleName() + ": WeChat SDK stand-in, not sent");
                return false;
            }
        };
    }
}
