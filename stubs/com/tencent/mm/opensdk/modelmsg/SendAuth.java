// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which cannot be had here: a sign-in
// service that talks to the WeChat app. Only the members the project calls; requests go to the
// WeChat app as an Intent, as the SDK does.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendAuth {
    private SendAuth() {
    }

    /** Sign-in request: WeChat asks the user to agree to the scope and hands the app a code. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public void toBundle(Bundle b) {
            b.putInt("_wxapi_command_type", 1);
            b.putString("_wxapi_sendauth_req_scope", scope);
            b.putString("_wxapi_sendauth_req_state", state);
        }
    }
}
