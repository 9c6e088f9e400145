/*
 * Persists the WeChat token and profile as separate keys in the "foo_wx" group of the app's
 * PreferenceStore, with matching key names in the save and load methods. The profile's union id
 * uses "userinfo_unionid" so it does not overwrite the token's "unionid".
 */
package app.wechat;

import com.galnono.android.AppSettings;

import prefs.PreferenceStore;

public class WxTokenStore {
    /**
     * Created lazily on first getInstance call, with no synchronization.
     */
    private static WxTokenStore instance;

    /**
     * Set in the constructor and replaced by reloadPrefs; every read and write goes through it.
     */
    private PreferenceStore prefs = null;

    public static WxTokenStore getInstance() {
        if (instance == null) {
            instance = new WxTokenStore();
        }

        return instance;
    }

    private WxTokenStore() {
        reloadPrefs();
    }

    public void clear() {
        // Removes the whole group, so token and profile are cleared together.
        prefs.clear("foo_wx");
    }

    public WxToken loadToken() {
        // Always returns a new object; keys never saved come back as null, or 0 for the numeric
        // fields.
        WxToken token = new WxToken();
        token.accessToken = prefs.getString("foo_wx", "access_token", null);
        token.expiresIn = prefs.getInt("foo_wx", "expires_in", 0);
        token.refreshToken = prefs.getString("foo_wx", "refresh_token", null);
        token.openId = prefs.getString("foo_wx", "openid", null);
        token.scope = prefs.getString("foo_wx", "scope", null);
        token.unionId = prefs.getString("foo_wx", "unionid", null);
        token.lastRefreshTime = prefs.getLong("foo_wx", "last_refresh_time", 0);
        return token;
    }

    public WxUserInfo loadUserInfo() {
        WxUserInfo info = new WxUserInfo();
        info.nickname = prefs.getString("foo_wx", "nickname", null);
        info.sex = prefs.getString("foo_wx", "sex", null);
        info.province = prefs.getString("foo_wx", "province", null);
        info.city = prefs.getString("foo_wx", "city", null);
        info.country = prefs.getString("foo_wx", "country", null);
        info.headImgUrl = prefs.getString("foo_wx", "headimgurl", null);
        info.privilege = prefs.getString("foo_wx", "privilege", null);
        // Read from its own key, separate from the token's "unionid".
        info.unionId = prefs.getString("foo_wx", "userinfo_unionid", null);
        return info;
    }

    public void saveToken(WxToken token) {
        prefs.putString("foo_wx", "access_token", token.accessToken);
        prefs.putInt("foo_wx", "expires_in", token.expiresIn);
        prefs.putString("foo_wx", "openid", token.openId);
        prefs.putString("foo_wx", "refresh_token", token.refreshToken);
        prefs.putString("foo_wx", "scope", token.scope);
        prefs.putString("foo_wx", "unionid", token.unionId);
        prefs.putLong("foo_wx", "last_refresh_time", token.lastRefreshTime);
    }

    public void saveUserInfo(WxUserInfo info) {
        prefs.putString("foo_wx", "nickname", info.nickname);
        prefs.putString("foo_wx", "sex", info.sex);
        prefs.putString("foo_wx", "province", info.province);
        prefs.putString("foo_wx", "city", info.city);
        prefs.putString("foo_wx", "country", info.country);
        prefs.putString("foo_wx", "headimgurl", info.headImgUrl);
        prefs.putString("foo_wx", "privilege", info.privilege);
        prefs.putString("foo_wx", "userinfo_unionid", info.unionId);
    }

    public void reloadPrefs() {
        // Re-fetches the store from AppSettings; later reads and writes go to whatever store it
        // returns.
        prefs = AppSettings.getInstance().getPreferenceStore();
    }
}
