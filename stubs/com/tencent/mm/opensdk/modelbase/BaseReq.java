// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which cannot be had here: it talks to
// the WeChat app, which is not installed. Only the members the project calls; nothing is sent.
package com.tencent.mm.opensdk.modelbase;

/** A request to the WeChat app; see SendAuth.Req. */
public abstract class BaseReq {
}
