// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which cannot be had here: it talks to
// the WeChat app, which is not installed. Only the members the project calls; nothing is sent.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendAuth {
    private SendAuth() {
    }

    /** Sign-in request: plain data. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
