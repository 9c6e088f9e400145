/*
 * Provides the base for per-provider OAuth token stores. It maps a provider type name to that
 * provider's singleton, pulls a parameter out of a redirect URL, and persists a user-to-token map
 * as a JSON array in a config file. Subclasses supply the login URL, code lookup, user lookup and
 * file name, and can add fields through the load and save hooks. loadTokens reads the file and
 * replaces mTokenMap as a whole, while saveTokens serializes mTokenMap and writes it through a
 * temporary file. Both resolve the file under configDir, which the static block sets once.
 */
package com.galnono.android.file.fv.netdisk;

import com.galnono.android.App;
import com.galnono.android.AppPaths;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.files.CacheCleaner;
import app.files.StringEquality;
import utils.Keys;

import gdrive.GDriveOAuth;

import onedrive.OneDriveApi;

import com.galnono.android.file.fv.netdisk.baidu.BaiduHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NetDiskOAuthInfo {
    /**
     * Holds one account's credentials; an expireTime of 0 means none was stored, because
     * saveTokens omits a zero value and loadTokens defaults a missing one to 0.
     */
    public static class TokenInfo {
        public String accessToken;
        public String refreshToken;
        public long expireTime;

        public TokenInfo(String access, String refresh, long expire){
            accessToken = access;
            refreshToken = refresh;
            expireTime = expire;
        }
    }

    private final static String CONFIG_SPLIT = "#####";
    /**
     * This default survives only when the static block throws, for example when App.appContext is
     * not set yet.
     */
    private static String configDir = AppPaths.externalFilesDir + "/netconfig";
    private static String JSON_KEY_USER = "user";
    private static String JSON_KEY_ACCESS_TOKEN = "accessToken";
    private static String JSON_KEY_REFRESH_TOKEN = "refreshToken";
    private static String JSON_KEY_EXPIRE_TIME = "expireTime";


    static {
        try {
            configDir = App.appContext.getFilesDir().getAbsolutePath();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the three known type strings to each provider's singleton; null or any other string
     * gives null, which OAuthLoginDialog.show reports as a failed task.
     */
    public static NetDiskOAuthInfo getOAuthInfo(String type) {
        if(type == null)
            return null;

        if(type.equals("googleDrive")) {
            return GDriveOAuth.getInstance();
        }else if(type.equals("oneDrive")){
            return OneDriveApi.getInstance();
        }else if(type.equals("baidu")){
            return BaiduHelper.getBaiduInstance();
        }

        return null;
    }

    /**
     * Maps user name to token; loadTokens swaps in a newly built map instead of editing this one.
     */
    protected HashMap<String, TokenInfo> mTokenMap = new HashMap<>();

    public abstract String getOAuthLoginUrl();

    protected TokenInfo createTokenInfo(String accessToken, String refreshToken, long expireTime) {
        return new TokenInfo(accessToken, refreshToken, expireTime);
    }

    public abstract String getUserLoginName(String accessToken);

    // Looks up a parameter in the URL's query, or in its fragment if there is no query.
    protected String getAuthCode(String url, String paramName) {
        String[] strs = url.split("\\?");
        if (strs.length != 2)
            strs = url.split("#");
        if (strs.length == 2) {
            strs = strs[1].split("&");
            if (strs != null) {
                for (int i = 0; i < strs.length; ++i) {
                    // A pair whose value contains "=" splits into three pieces and is skipped, as
                    // is a name with no value.
                    String[] strAuth = strs[i].split("=");
                    if (strAuth.length == 2 && strAuth[0].equals(paramName)){
                            return strAuth[1];
                        }
                }
            }
        }
        return null;
    }

    /** Hooks for a provider's own token fields (Baidu's account tier); nothing by default. */
    protected void loadTokenExtraInfo(JSONObject obj, TokenInfo token) {
    }

    protected void saveTokenExtraInfo(JSONObject obj, TokenInfo info) {
    }

    public abstract String getAuthCode(String url);
    public abstract String getConfigFileName();

    /**
     * Returns true when the file is missing, leaving an empty map; any read, decrypt or JSON
     * failure returns false and keeps the current map.
     */
    protected boolean loadTokens() {
        HashMap<String, TokenInfo> map = new HashMap<>();
        try {
            String configFileName = getConfigFileName() ;

            File fNetdiskConfig = new File(configDir + "/" + configFileName);
            if (fNetdiskConfig.exists()) {

                String data = CacheCleaner.readString(fNetdiskConfig);
                data = StringEquality.decrypt(data, Keys.configKey);
                JSONArray jsonArray = new JSONArray(data);
                JSONObject obj;

                for (int i = 0; i < jsonArray.length(); ++i) {
                    obj = (JSONObject) jsonArray.get(i);
                    // Entries lacking a user or access token are dropped; an absent refresh token
                    // becomes null and an absent expiry 0.
                    if (!obj.has(JSON_KEY_USER) || !obj.has(JSON_KEY_ACCESS_TOKEN))
                        continue;
                    String strRefreshToken = obj.has(JSON_KEY_REFRESH_TOKEN) ? obj.getString(JSON_KEY_REFRESH_TOKEN) : null;
                    long expireTime = obj.has(JSON_KEY_EXPIRE_TIME) ? obj.getLong(JSON_KEY_EXPIRE_TIME) : 0;
                    TokenInfo token = createTokenInfo(obj.getString(JSON_KEY_ACCESS_TOKEN), strRefreshToken, expireTime);
                    loadTokenExtraInfo(obj, token);
                    map.put(obj.getString(JSON_KEY_USER), token);
                }
            }

            synchronized (mTokenMap) {
                mTokenMap = map;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected boolean saveTokens() {
        synchronized (mTokenMap) {
            File f = new File(configDir);
            if (!f.exists())
                f.mkdirs();
            String configFileName = getConfigFileName();

            File fNetdiskConfig = new File(configDir + "/" + configFileName);
            File fTmpConfig = new File(configDir + "/" + configFileName + ".tmp");
            try {
                JSONArray jsonArray = new JSONArray();
                Iterator<Map.Entry<String, TokenInfo>> it = mTokenMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, TokenInfo> entry = it.next();
                    String user = entry.getKey();
                    TokenInfo info = entry.getValue();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JSON_KEY_USER, user);

                    // Null fields and a zero expiry are left out, matching the defaults loadTokens
                    // applies, so an entry with a null access token vanishes on the next load.
                    if(info.accessToken != null)
                        jsonObject.put(JSON_KEY_ACCESS_TOKEN, info.accessToken);
                    if(info.refreshToken != null)
                        jsonObject.put(JSON_KEY_REFRESH_TOKEN, info.refreshToken);
                    if(info.expireTime != 0)
                        jsonObject.put(JSON_KEY_EXPIRE_TIME, info.expireTime);
                    saveTokenExtraInfo(jsonObject, info);

                    jsonArray.put(jsonObject);
                }

                String str = jsonArray.toString();
                str = StringEquality.encrypt(str, Keys.configKey);
                // The text goes to a .tmp file first and is renamed over the config, so a failed
                // write leaves the previous file intact; a failed rename returns false.
                CacheCleaner.writeString(fTmpConfig, str, "UTF-8");
                if (!fTmpConfig.renameTo(fNetdiskConfig))
                    return false;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
