// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which cannot be had here: a sign-in
// service that talks to the WeChat app. Only the members the project calls; requests go to the
// WeChat app as an Intent, as the SDK does.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/** A request to the WeChat app; see SendAuth.Req. */
public abstract class BaseReq {
    /** Writes the request into the extras of the Intent that carries it to WeChat. */
    public abstract void toBundle(Bundle b);
}
