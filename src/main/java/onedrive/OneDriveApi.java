/*
 * Handles OneDrive OAuth and builds Microsoft Graph URLs on top of the inherited token store. A
 * login opens getOAuthLoginUrl, and getAuthCode takes the code from the localhost redirect.
 * getUserLoginName trades that code for tokens and stores them under a new login name. Later,
 * getToken returns the access token and renews it with the refresh token when it is near expiry.
 * Tokens live in the inherited mTokenMap, are guarded by locking on that map and are persisted
 * with saveTokens.
 */
package onedrive;

import com.galnono.android.file.fv.netdisk.NetDiskOAuthInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.files.Logger;

import http.HttpUtils;
import http.OneDriveHttp;

import org.json.JSONObject;

public class OneDriveApi extends NetDiskOAuthInfo {

    private static OneDriveApi instance = null;

    public static String itemCopyUrl(String driveId, String entryId) {
        return itemUrl(driveId, entryId) + "/copy";
    }

    /**
     * Created on the first call; later calls return that same object.
     */
    public static OneDriveApi getInstance() {
        if (instance == null)
            instance = new OneDriveApi();

        return instance;
    }

    public static String itemUrl(String driveId, String entryId) {
        return "https://graph.microsoft.com/v1.0/drives/" + driveId + "/items/" + entryId;
    }

    /**
     * Root folders are addressed through the user's own drive and others by drive id: parentId
     * "root" with isRootFolder gives ".../me/drive/root/children", while drive "d1" and item "x"
     * give ".../drives/d1/items/x/children/".
     */
    public static String childrenUrl(String driveId, String parentId, boolean isRootFolder) {
        String apiUrlPrefix = "https://graph.microsoft.com/v1.0/";
        String url = "";
        if (isRootFolder)
            url = apiUrlPrefix + "me/drive/" + parentId + "/children";
        else
            url = apiUrlPrefix + "drives/" + driveId + "/items/" + parentId + "/children/";

        return url;
    }

    public static String sharedWithMeUrl() {
        return "https://graph.microsoft.com/v1.0/me/drive/sharedWithMe";
    }

    public static String uploadSessionUrl(String driveId, String parentEntryId, String newPath) {
        // With a parent id the session is opened on that item; otherwise newPath is resolved from
        // the drive root, so "/a/b.txt" gives ".../me/drive/root:/a/b.txt:/createUploadSession".
        if (parentEntryId != null) {
            return itemUrl(driveId, parentEntryId) + "/createUploadSession";
        } else {
            return "https://graph.microsoft.com/v1.0/me/drive/root:" + newPath + ":/createUploadSession";
        }
    }

    public static String contentUrl(String driveId, String entryId, String path) {
        if (entryId != null) {
            return itemUrl(driveId, entryId) + "/content";
        }
        return "https://graph.microsoft.com/v1.0/me/drive/root:" + path + ":/content";
    }

    public static String uploadContentUrl(String driveId, String parentId, String fileName) {

        // With a drive id the name is added to the parent item as a path segment, as in
        // ".../items/p:/b.txt:/content".
        if (driveId != null)
            return "https://graph.microsoft.com/v1.0/drives/" + driveId + "/items/" + parentId + ":/" + fileName + ":/content";

        // The root-relative form needs a leading slash, so "b.txt" becomes "root:/b.txt:/content".
        if (!fileName.startsWith("/"))
            fileName = "/" + fileName;

        return "https://graph.microsoft.com/v1.0/me/drive/root:" + fileName + ":/content";
    }


    @Override
    public String getAuthCode(String url) {
        // The code is taken only from a localhost redirect, by passing the parameter name "code"
        // to the inherited overload.
        if (url.startsWith("http://localhost"))
            return getAuthCode(url, "code");
        else
            return null;
    }

    @Override
    public String getConfigFileName() {
        return "OneDrive.cfg";
    }

    @Override
    public String getOAuthLoginUrl() {
        HashMap<String, String> map = new HashMap<>();
        map.put("client_id", "YOUR_CLIENT_ID");
        map.put("scope", "Files.ReadWrite User.ReadBasic.All User.Read offline_access");
        map.put("response_type", "code");
        map.put("redirect_uri", "http://localhost");
        // The query built from the map is appended to the authorize endpoint, and the whole URL
        // goes through OneDriveHttp.rewrite.
        return OneDriveHttp.rewrite("https://login.microsoftonline.com/common/oauth2/v2.0/authorize" + HttpUtils.buildQuery("", map, true));
    }

    public String getToken(String userName) {
        // Tokens are read from storage only while the map is empty.
        if (mTokenMap.size() == 0)
            loadTokens();
        boolean needRefresh = false;
        String tk = null;
        String rfToken = null;
        // Values are copied under the lock and the network refresh runs outside it, so other
        // threads are not held up during the request.
        synchronized (mTokenMap) {
            TokenInfo info = mTokenMap.get(userName);
            if (info == null)
                return null;
            tk = info.accessToken;
            rfToken = info.refreshToken;

            // A refresh is needed when no access token is held or a minute or less remains: an
            // expiry 30000 ms away gives 30000 <= 60000, so it refreshes.
            if (tk == null || info.expireTime - System.currentTimeMillis() <= 60000)
                needRefresh = true;
        }

        if (!needRefresh)
            return tk;

        // Without a refresh token there is nothing to renew with.
        if (rfToken == null)
            return null;

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("client_id", "YOUR_CLIENT_ID");
            map.put("client_secret", "YOUR_CLIENT_SECRET");
            map.put("refresh_token", rfToken);
            map.put("grant_type", "refresh_token");
            map.put("scope", "Files.ReadWrite User.ReadBasic.All User.Read offline_access");
            map.put("redirect_uri", "http://localhost");

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-type", "application/x-www-form-urlencoded");
            JSONObject jsonObj = HttpUtils.postForm("https://login.microsoftonline.com/common/oauth2/v2.0/token", headers, map);
            if (jsonObj.has("error")) {
                Logger.d("OneDriveInfo", "get token return error");
                return null;
            } else {
                // get throws on a missing key, and the catch below then turns that into null.
                String access_token = (String) jsonObj.get("access_token");
                if (access_token == null) {
                    Logger.d("OneDriveInfo", "can't get the token");
                    return null;
                }
                String mToken = (String) jsonObj.get("access_token");
                // A new refresh token in the response replaces the one held; otherwise the held one
                // is kept.
                String mRefreshToken = jsonObj.optString("refresh_token", rfToken);
                int expires_in = jsonObj.getInt("expires_in");
                // expires_in is in seconds, so 3600 gives an expiry 3600000 ms from now.
                long expire_time = System.currentTimeMillis() + expires_in * 1000;
                TokenInfo info = new TokenInfo(mToken, mRefreshToken, expire_time);
                // Replaces the user's entry, then the whole map is persisted.
                mTokenMap.put(userName, info);
                saveTokens();
                return access_token;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public String getUserLoginName(String code) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("client_id", "YOUR_CLIENT_ID");
            map.put("client_secret", "YOUR_CLIENT_SECRET");
            map.put("scope", "Files.ReadWrite User.ReadBasic.All User.Read offline_access");
            map.put("code", code);
            map.put("redirect_uri", "http://localhost");
            map.put("grant_type", "authorization_code");

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-type", "application/x-www-form-urlencoded");
            JSONObject jsonObj = HttpUtils.postForm("https://login.microsoftonline.com/common/oauth2/v2.0/token", headers, map);

            if (jsonObj == null)
                return null;

            String token = (String) jsonObj.get("access_token");
            String refreshToken = (String) jsonObj.get("refresh_token");

            int expires_in = jsonObj.getInt("expires_in");
            long expire_time = System.currentTimeMillis() + expires_in * 1000;

            if (token == null) {
                Logger.d("OneDriveInfo", "get null token");
                return null;
            }

            Map<String, String> headers2 = new HashMap<String, String>();
            headers2.put("Authorization", "Bearer " + token);

            jsonObj = HttpUtils.getJson("https://graph.microsoft.com/v1.0/me", headers2);

            if (jsonObj == null)
                return null;

            // The display name comes from the /me profile fetched with the new access token.
            String userName = (String) jsonObj.get("displayName");
            // random suffix keeps login names of accounts with the same display name apart
            int random = new Random().nextInt();
            // Java's remainder keeps the sign, so the suffix lies between -999 and 999; "Work"
            // with nextInt -123456 becomes "Work-456".
            random %= 1000;
            if (userName == null || userName.length() == 0)
                userName = "OneDrive";
            String loginName = userName + random;

            if (loginName != null) {
                synchronized (mTokenMap) {
                    TokenInfo info = null;
                    // Loading before the put keeps the stored accounts in the map, so saveTokens
                    // writes them along with the new one.
                    if (mTokenMap.size() == 0)
                        loadTokens();
                    info = new TokenInfo(token, refreshToken, expire_time);
                    mTokenMap.put(loginName, info);
                }
                saveTokens();
            }

            return loginName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public void removeToken(String userName) {
        // The access token is dropped and the refresh token kept, so the next getToken renews it.
        synchronized (mTokenMap) {
            TokenInfo info = mTokenMap.get(userName);
            if (info != null)
                info.accessToken = null;
        }
    }
}
