/*
 * Drives WeChat login through the Open SDK and the sns OAuth endpoints: login sends a SendAuth
 * request, requestToken trades an authorization code for a token, and on success fetchUserInfo
 * loads the profile, which must come after because it needs the stored accessToken and openId.
 * Token and profile are persisted through WxTokenStore and also kept in public fields, which the
 * constructor fills from storage. Outcomes go to onLoginResult as 0 for success, 1 for an
 * unparseable response and 400 for an HTTP failure.
 */
package app.wechat;

import android.content.Context;

import account.AccountTasks;

import callback.DataCallback;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.AppSettings;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import http.HttpUtils;
import util.ServiceKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class WxAuthManager {
    /**
     * Filled from storage at construction; requestToken writes response fields into this existing
     * object.
     */
    public WxToken token;
    public WxUserInfo userInfo;
    public boolean busy = false;
    /**
     * Last code passed to requestToken, used to build the token URL.
     */
    public String code = null;

    /**
     * Holder-class idiom: the instance is built on the first call, with class initialization
     * making that creation happen once.
     */
    public static final WxAuthManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static abstract class InstanceHolder {
        private static final WxAuthManager INSTANCE = new WxAuthManager();
    }

    /**
     * Restores persisted token and profile; the validity result of loadLocalAuth is ignored here.
     */
    public WxAuthManager() {
        loadLocalAuth();
    }

    private void storeToken(WxToken token) {
        WxTokenStore.getInstance().saveToken(token);
    }

    private void storeUserInfo(WxUserInfo userInfo) {
        WxTokenStore.getInstance().saveUserInfo(userInfo);
    }

    public String getAppSecret() {
        if (AppPaths.debug)
            return "WX_APP_SECRET_DEBUG_PLACEHOLDER";
        else
            return "WX_APP_SECRET_PLACEHOLDER";
    }

    /**
     * Any required key missing from the response makes getString or getInt throw, which reports 1;
     * only "unionid" is optional. Nothing is stored unless all required fields parse.
     */
    public void requestToken(String code) {
        this.code = code;
        String tokenUrl = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%1$s&secret=%2$s&code=%3$s&grant_type=authorization_code", ServiceKeys.wxAppId, getAppSecret(), this.code);
        HttpUtils.request(tokenUrl, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(int status, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    WxAuthManager.this.token.accessToken = json.getString("access_token");
                    WxAuthManager.this.token.expiresIn = json.getInt("expires_in");
                    WxAuthManager.this.token.refreshToken = json.getString("refresh_token");
                    WxAuthManager.this.token.openId = json.getString("openid");
                    WxAuthManager.this.token.scope = json.getString("scope");
                    if (json.has("unionid"))
                        WxAuthManager.this.token.unionId = json.getString("unionid");
                    // Stamped with local time at receipt, stored next to expiresIn.
                    WxAuthManager.this.token.lastRefreshTime = System.currentTimeMillis();
                    storeToken(WxAuthManager.this.token);

                    // fetchUserInfo reads this.token, so it must run after the fields above are
                    // set.
                    fetchUserInfo();
                } catch (JSONException e) {
                    WxAuthManager.this.onLoginResult(1, null);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int status, String data, Throwable error) {
                WxAuthManager.this.onLoginResult(400, null);
            }
        });

    }

    public boolean isWxInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(App.context, ServiceKeys.wxAppId, true);
        return api.isWXAppInstalled();
    }

    /**
     * WxTokenStore always returns objects, with null fields when nothing is stored, so validity is
     * judged by accessToken and nickname being present.
     */
    public boolean loadLocalAuth() {
        this.token = WxTokenStore.getInstance().loadToken();
        this.userInfo = WxTokenStore.getInstance().loadUserInfo();
        return this.token != null && this.token.accessToken != null && this.userInfo != null && this.userInfo.nickname != null;
    }

    /**
     * Every profile field except "unionid" is required; one missing key throws before anything is
     * stored and reports 1.
     */
    public void fetchUserInfo() {
        String userInfoUrl = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%1$s&openid=%2$s", this.token.accessToken, this.token.openId);
        HttpUtils.request(userInfoUrl, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(int status, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    WxUserInfo userInfo = new WxUserInfo();
                    userInfo.nickname = json.getString("nickname");
                    userInfo.sex = json.getString("sex");
                    userInfo.province = json.getString("province");
                    userInfo.city = json.getString("city");
                    userInfo.country = json.getString("country");
                    userInfo.headImgUrl = json.getString("headimgurl");
                    userInfo.privilege = json.getString("privilege");
                    if (json.has("unionid"))
                        userInfo.unionId = json.getString("unionid");
                    // account_type is written only after the response parses.
                    AppSettings.getInstance().putInt("account_type", 2);

                    storeUserInfo(userInfo);

                    WxAuthManager.this.userInfo = userInfo;

                    // Event 900 is sent in both branches; with a pending task it waits for the
                    // prepare callback, and the task runs after it.
                    final AccountTasks.Task task = AccountTasks.getPendingTask(true);
                    if (task != null) {
                        AccountTasks.prepare(null, new DataCallback() {
                            @Override
                            public void onData(Object status, Object account) {
                                App.eventHandler.sendEvent(900, null);

                                AccountTasks.runTask(task, false, null);
                            }
                        });
                    } else {
                        App.eventHandler.sendEvent(900, null);
                    }

                    // Reported right away, before any prepare callback has run.
                    WxAuthManager.this.onLoginResult(0, null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    WxAuthManager.this.onLoginResult(1, null);
                }
            }

            @Override
            public void onFailure(int status, String data, Throwable error) {
                WxAuthManager.this.onLoginResult(400, null);
            }
        });
    }

    public void login(Context context) {
        // The profile is cleared first; if the app is not installed the method returns with no
        // result callback.
        userInfo = null;
        IWXAPI api = WXAPIFactory.createWXAPI(context, ServiceKeys.wxAppId, true);
        if (!api.isWXAppInstalled()) {
            return;
        }

        // 将该app注册到微信
        api.registerApp(ServiceKeys.wxAppId);

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";

        api.sendReq(req);
    }

    public void onLoginResult(int error, String errorMsg) {

    }

    public void logout() {
        // Only userInfo is reset in memory; the stored token and profile are cleared together,
        // while the token field keeps its values.
        userInfo = null;

        WxTokenStore.getInstance().clear();
    }
}
