// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which cannot be had here: a sign-in
// service that talks to the WeChat app. Only the members the project calls; requests go to the
// WeChat app as an Intent, as the SDK does.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
