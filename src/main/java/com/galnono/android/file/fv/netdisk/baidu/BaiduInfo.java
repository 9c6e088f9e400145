/*
 * Runs the Baidu OAuth login and token upkeep for the netdisk, and splits local files into upload
 * slices sized by account level. One lazily built instance holds the client id, secret and
 * callback URL. getOAuthLoginUrl builds the authorize address, getAuthCode pulls the code out of
 * the redirect, and getUserLoginName trades that code for tokens, names the account and stores its
 * token in the inherited mTokenMap under that name. getToken later serves or refreshes that token,
 * and the extra-info hooks carry each account's user type in the saved token records.
 */
package com.galnono.android.file.fv.netdisk.baidu;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import app.files.FileTypes;
import app.files.Logger;
import app.vfs.BaseFile;

import com.galnono.android.file.fv.netdisk.NetDiskOAuthInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpHelper;

public class BaiduInfo extends NetDiskOAuthInfo {
    private static final String TAG = "BaiduInfo";
    private static BaiduInfo instance;

    private static final String CONFIG_FILE = "Baidu.cfg";

    private static final String OAUTH_TOKEN_URI = "https://openapi.baidu.com/oauth/2.0/token";

    private static final String OAUTH_AUTH_URI = "https://openapi.baidu.com/oauth/2.0/authorize";

    public static final String FILE_URI;

    public static final String FILE_META_URI = "https://pan.baidu.com/rest/2.0/xpan/multimedia";

    public static final String FILE_SUPER_URI = "https://d.pcs.baidu.com/rest/2.0/pcs/superfile2";

    private static final String SCOPE = "basic,netdisk";

    private static final String USER_TYPE = "user_type";

    /**
     * Account levels: getUserLoginName takes them from the uinfo reply's vip_type, and they select
     * the limits in getFileMaxLength and getSliceLength.
     */
    private static final int USER_TYPE_USER = 0;
    private static final int USER_TYPE_VIP = 1;
    private static final int USER_TYPE_SUPER = 2;


    /**
     * Copied from BaiduHelper when the instance is built, so later setClientInfo calls reach this
     * object only through updateClientInfo with an empty id and secret.
     */
    private String mClientId = BaiduHelper.clientId;
    private String mClientSecret = BaiduHelper.clientSecret;
    private String mCallbackUrl = "http://localhost";

    static {
        FILE_URI = "https://pan.baidu.com/rest/2.0/xpan/file";
    }

    public static BaiduInfo getInstance() {
        if (instance == null) {
            instance = new BaiduInfo();
        }
        return instance;
    }

    @Override
    protected TokenInfo createTokenInfo(String token, String refreshToken, long expireTime) {
        return new BaiduTokenInfo(token, refreshToken, expireTime);
    }

    @Override
    public String getAuthCode(String url) {
        // Only a URL that begins with the current callback URL is treated as the redirect, and any
        // other URL gives null; the code value is URL-decoded as UTF-8, and if decoding fails the
        // raw value is returned.
        if (url.startsWith(mCallbackUrl)) {
            String code = getAuthCode(url, "code");
            try {
                code = URLDecoder.decode(code, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return code;
        }
        return null;
    }

    @Override
    public String getConfigFileName() {
        return CONFIG_FILE;
    }

    @Override
    public String getOAuthLoginUrl() {

        Logger.info(TAG, "clientId " + mClientId + ", calblack " + mCallbackUrl);
        // The authorize request asks for a code response with the basic and netdisk scopes and
        // sends the callback URL as redirect_uri, which getAuthCode later matches.
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", mClientId);
        params.put("scope", SCOPE);
        params.put("response_type", "code");
        params.put("redirect_uri", mCallbackUrl);
        params.put("display", "mobile");
        params.put("device_id", "YOUR_BAIDU_APP_ID");
        return HttpHelper.rewrite(OAUTH_AUTH_URI + HttpHelper.buildEncodedQuery("", params, true));
    }

    public String getToken(String userName) {
        // An empty map is filled from the saved tokens first, so the first call after start-up
        // sees stored accounts; only the lookup below runs under the map lock, not the refresh
        // request.
        if (mTokenMap.size() == 0) {
            loadTokens();
        }

        TokenInfo tokenInfo = null;
        String refreshToken = null;
        synchronized (mTokenMap) {
            tokenInfo = mTokenMap.get(userName);
            if (tokenInfo != null) {
                String accessToken = tokenInfo.accessToken;
                refreshToken = tokenInfo.refreshToken;

                // A cached token is returned only while more than 60,000 ms remain: one expiring
                // in 90 s is served, one expiring in 30 s is refreshed. An unknown user, or a
                // stored record without a refresh token, falls through and gets null.
                if (accessToken != null && tokenInfo.expireTime - System.currentTimeMillis() > 1 * 60 * 1000) {
                    return accessToken;
                }
            }
        }

        String access_token = null;
        if (refreshToken != null) {
            Logger.info(TAG, "to refresh token");
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("client_id", mClientId);
                params.put("client_secret", mClientSecret);
                params.put("refresh_token", refreshToken);
                params.put("grant_type", "refresh_token");
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // A reply with an error key gives null; a reply without access_token makes get
                // throw, and the catch also returns null. In both cases the stored record is
                // unchanged.
                JSONObject obj = HttpHelper.requestJson(OAUTH_TOKEN_URI + HttpHelper.buildQuery("", params), headers);

                if (obj.has("error")) {
                    Log.e(TAG, "get token return error");
                    return null;
                }
                access_token = (String) obj.get("access_token");
                if (access_token == null) {
                    Log.e(TAG, "can't get the token");
                    return null;
                }

                Logger.info(TAG, "get access token succeed");
                access_token = (String) obj.get("access_token");
                long expires_in = obj.getInt("expires_in");
                // expires_in is in seconds, so a reply of 3600 sets the expiry 3,600,000 ms after
                // now.
                long expireTime = System.currentTimeMillis() + expires_in * 1000;
                // the refreshed token keeps the account's user type
                int userType = tokenInfo instanceof BaiduTokenInfo ? ((BaiduTokenInfo) tokenInfo).userType : USER_TYPE_USER;
                // The reply's refresh token is stored alongside the new access token; the old one
                // is kept only if none came back.
                String newRefreshToken = obj.optString("refresh_token");
                tokenInfo = createTokenInfo(access_token, TextUtils.isEmpty(newRefreshToken) ? refreshToken : newRefreshToken, expireTime);
                ((BaiduTokenInfo) tokenInfo).userType = userType;

                mTokenMap.put(userName, tokenInfo);
                saveTokens();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return access_token;
    }


    /**
     * The user must already have a stored BaiduTokenInfo, since the map value is cast and read
     * without a null check; a file larger than the account's limit gives null.
     */
    public List<BaiduUploadSlice> getUploadSlices(String username, String path) {

        if (mTokenMap.size() == 0) {
            loadTokens();
        }
        BaiduTokenInfo tokenInfo = (BaiduTokenInfo) mTokenMap.get(username);

        if (tokenInfo.userType == USER_TYPE_USER && FileTypes.isVideo(path)) {
            Logger.error(TAG, "video can't be uploaded");
        }

        long maxLength = 0, length = 0;
        maxLength = getFileMaxLength(tokenInfo.userType);
        int sliceSize = getSliceLength(tokenInfo.userType);

        BaseFile file = BaseFile.createInstance(path);
        length = file.length();
        if (length > maxLength) {
            Logger.error(TAG, "file length " + length + " exceed the limit " + maxLength);
            return null;
        }

        List<BaiduUploadSlice> slices = new ArrayList<BaiduUploadSlice>();
        // Slices are consecutive half-open ranges. For example, a 10 MiB file for a plain user
        // with 4 MiB slices gives [0,4M), [4M,8M) and [8M,10M), and an empty file gives an empty
        // list.
        for (long i = 0; i < length; i += sliceSize) {
            BaiduUploadSlice slice = new BaiduUploadSlice(path);
            slice.setRange(i, i + sliceSize > length ? length : i + sliceSize);
            slices.add(slice);
        }

        Logger.info(TAG, "getUploadSlices succeed size " + slices.size());

        return slices;
    }

    @Override
    public String getUserLoginName(String code) {

        try {
            Logger.info(TAG, "getuser token");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("grant_type", "authorization_code");
            params.put("code", code);
            params.put("client_id", mClientId);
            params.put("client_secret", mClientSecret);
            params.put("redirect_uri", mCallbackUrl);

            // The code is exchanged at the token endpoint with the same redirect_uri as the login
            // URL; a null reply gives null.
            String url = OAUTH_TOKEN_URI + HttpHelper.buildQuery("", params);
            JSONObject obj = HttpHelper.requestJson(url, null);
            if (obj == null)
                return null;
            Logger.info(TAG, "getUserLoginName get access token obj");
            String access_token = (String) obj.get("access_token");
            String refresh_token = obj.optString("refresh_token");
            long expires_in = obj.getLong("expires_in");
            long expireTime = System.currentTimeMillis() + expires_in * 1000;

            if (access_token == null) {
                Log.e("TAG", "get null token");
                return null;
            }

            params = new HashMap<>();
            params.put("access_token", access_token);
            params.put("method", "uinfo");

            // The new access token is used at once to call uinfo, whose reply supplies both the
            // display name and vip_type.
            obj = HttpHelper.requestJson("https://pan.baidu.com/rest/2.0/xpan/nas" + HttpHelper.buildQuery("", params), null);
            if (obj == null)
                return null;
            String name = (String) obj.get("baidu_name");
            // nextInt can be negative, so the remainder lies between -999 and 999, and a name
            // "abc" may become "abc417" or "abc-52". An empty name uses "Baidu" as the base, and a
            // repeated draw for the same name maps to the same key, where the later token replaces
            // the earlier.
            int rand = new Random().nextInt();
            rand = rand % 1000;
            String sharedName = (name != null && name.length() != 0 ? name : "Baidu") + rand;

            if (sharedName != null) {
                synchronized (mTokenMap) {
                    if (mTokenMap.size() == 0) {
                        loadTokens();
                    }
                    BaiduTokenInfo baiduToken = (BaiduTokenInfo) createTokenInfo(access_token, refresh_token, expireTime);
                    // A missing vip_type means a plain user (0).
                    baiduToken.userType = obj.optInt("vip_type", USER_TYPE_USER);
                    Logger.info(TAG, "getUserLoginName userType " + baiduToken.userType);
                    mTokenMap.put(sharedName, baiduToken);
                }
                saveTokens();
            }

            return sharedName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Records saved without user_type load as a plain user (0).
     */
    protected void loadTokenExtraInfo(JSONObject obj, TokenInfo token) {
        if (token instanceof BaiduTokenInfo) {
            ((BaiduTokenInfo) token).userType = obj.optInt(USER_TYPE, USER_TYPE_USER);
        }
    }

    public void removeToken(String username) {
        synchronized (mTokenMap) {
            mTokenMap.remove(username);
        }
    }

    /**
     * Writes userType under user_type, which loadTokenExtraInfo reads back; other token types add
     * nothing.
     */
    protected void saveTokenExtraInfo(JSONObject obj, TokenInfo info) {
        if (info instanceof BaiduTokenInfo) {
            try {
                obj.put(USER_TYPE, ((BaiduTokenInfo) info).userType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If both id and secret are empty, the built-in client and the localhost callback are
     * restored.
     */
    public void updateClientInfo(String clientId, String clientSecret, String callbackUrl) {
        // Values are stored first and overwritten only when both id and secret are empty, so an
        // empty id with a non-empty secret is kept as given.
        mClientId = clientId;
        mClientSecret = clientSecret;
        mCallbackUrl = callbackUrl;
        if (TextUtils.isEmpty(clientId) && TextUtils.isEmpty(clientSecret)) {
            mClientId = BaiduHelper.clientId;
            mClientSecret = BaiduHelper.clientSecret;
            mCallbackUrl = "http://localhost";
        }

    }

    /**
     * Unknown types fall back to the plain-user limit. The L on the last factor makes the product
     * long: 4*1024*1024 is 4,194,304 as an int, and times 1024L it gives 4,294,967,296 bytes.
     */
    private long getFileMaxLength(int userType) {
        switch (userType) {
            case USER_TYPE_USER:
                return 4 * 1024 * 1024 * 1024L;
            case USER_TYPE_VIP:
                return 10 * 1024 * 1024 * 1024L;
            case USER_TYPE_SUPER:
                return 20 * 1024 * 1024 * 1024L;
            default:
                return 4 * 1024 * 1024 * 1024L;
        }
    }

    private int getSliceLength(int userType) {
        switch (userType) {
            case USER_TYPE_USER:
                return 4 * 1024 * 1024;
            case USER_TYPE_VIP:
                return 16 * 1024 * 1024;
            case USER_TYPE_SUPER:
                return 32 * 1024 * 1024;
            default:
                return 4 * 1024 * 1024;
        }
    }


    /**
     * New records start as a plain user until getUserLoginName, getToken or loadTokenExtraInfo
     * sets userType.
     */
    public static class BaiduTokenInfo extends TokenInfo {

        public int userType = USER_TYPE_USER;

        public BaiduTokenInfo(String accessToken, String refreshToken, long expireTime) {
            super(accessToken, refreshToken, expireTime);
        }
    }
}
