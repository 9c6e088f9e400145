/*
 * Runs the Google Drive OAuth sign-in on top of NetDiskOAuthInfo and keeps per-account tokens in
 * the inherited mTokenMap. getOAuthLoginUrl builds the consent URL, and getAuthCode pulls the code
 * out of the page that redirects to localhost. getUserLoginName trades that code for tokens,
 * fetches the profile name and stores the tokens under a name-based key. getToken later takes that
 * key and returns a cached access token, or renews it with the refresh token. Access to mTokenMap
 * is synchronized on the map itself, it is filled lazily by loadTokens and written back by
 * saveTokens.
 */
package gdrive;

import android.util.Log;

import app.files.Logger;

import com.galnono.android.file.fv.netdisk.NetDiskOAuthInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import oauth.OAuthUtils;

import org.json.JSONObject;

public class GDriveOAuth extends NetDiskOAuthInfo {
    /**
     * Created lazily by getInstance; each later call returns this same object.
     */
    private static GDriveOAuth instance = null;

    public static GDriveOAuth getInstance() {
        if (instance == null) {
            instance = new GDriveOAuth();
        }
        return instance;
    }

    @Override
    public String getAuthCode(String url) {
        // Only the redirect target named in getOAuthLoginUrl carries the code; any other page the
        // login view passes through yields null.
        if (url.startsWith("http://localhost")) {
            String code = getAuthCode(url, "code");
            try {
                // The code arrives percent-encoded in the query string; if decoding fails, the raw
                // value is returned instead.
                code = URLDecoder.decode(code, "UTF-8");
                return code;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return code;
        } else
            return null;
    }

    @Override
    public String getConfigFileName() {
        return "Gdrive.cfg";
    }

    @Override
    public String getOAuthLoginUrl() {
        // access_type=offline together with approval_prompt=force asks Google to issue a refresh
        // token on every consent, which getUserLoginName stores and getToken relies on.
        Map<String, String> vars = new HashMap<String, String>();
        vars.put("client_id", "YOUR_GOOGLE_CLIENT_ID");
        vars.put("scope", "https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/drive.metadata https://www.googleapis.com/auth/drive.file https://www.googleapis.com/auth/userinfo.profile");
        vars.put("response_type", "code");
        vars.put("redirect_uri", "http://localhost");
        vars.put("approval_prompt", "force");
        vars.put("access_type", "offline");
        return OAuthUtils.rewrite("https://accounts.google.com/o/oauth2/auth" + OAuthUtils.buildUrl("", vars, true));
    }

    public String getToken(String accountId) {
        // Tokens saved earlier are read in on first use, while the map is still empty.
        if (mTokenMap.size() == 0)
            loadTokens();

        String refreshToken = null;
        // The lock covers only the map lookup; the network refresh below runs without holding it.
        synchronized (mTokenMap) {
            TokenInfo token = mTokenMap.get(accountId);
            if (token == null)
                return null;
            refreshToken = token.refreshToken;
            // A cached token is reused only if more than one minute of its lifetime is left; one
            // expiring in 30 seconds is renewed here instead.
            if (token.accessToken != null && token.expireTime - System.currentTimeMillis() > 1 * 60 * 1000) {
                return token.accessToken;
            }
        }

        // Without a refresh token the account cannot be renewed, so the caller has to sign in
        // again.
        if (refreshToken == null)
            return null;

        JSONObject js = null;
        try {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("client_id", "YOUR_GOOGLE_CLIENT_ID");
            data.put("client_secret", "YOUR_GOOGLE_CLIENT_SECRET");
            
            data.put("refresh_token", refreshToken);
            data.put("grant_type", "refresh_token");          
            
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("Content-Type", "application/x-www-form-urlencoded");
            js = OAuthUtils.doPost("https://oauth2.googleapis.com/token", header, data);
            // On an error reply the old entry is left as it is and null is returned.
            if (js.has("error")) {
                Log.e("GDriveOAuthInfo", "get token return error");
                return null;
            }

            String accessToken = (String) js.get("access_token");
            if (accessToken == null) {
                Log.e("GDriveOAuthInfo", "can't get the token");
                return null;
            }

            accessToken = (String) js.get("access_token");
            int expiresIn = js.getInt("expires_in");
            // expires_in is in seconds: 3600 gives an expiry of now plus 3,600,000 ms.
            long expTime = System.currentTimeMillis() + expiresIn * 1000;
            // The stored refresh token is carried over into the new entry.
            TokenInfo tokenInfo = new TokenInfo(accessToken, refreshToken, expTime);

            mTokenMap.put(accountId, tokenInfo);
            saveTokens();
            return accessToken;

        } catch (Exception e) {
            // Any failure, such as a network error or a missing key, ends in null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getUserLoginName(String code) {
        try {
            Logger.debug("GDriveOAuthInfo", "getuser token");
            HashMap<String, String> data = new HashMap<String, String>();
            
            data.put("client_id", "YOUR_GOOGLE_CLIENT_ID");
            data.put("client_secret", "YOUR_GOOGLE_CLIENT_SECRET");
            data.put("code", code);
            data.put("redirect_uri", "http://localhost");
            data.put("grant_type", "authorization_code");
            
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("Content-Type", "application/x-www-form-urlencoded");
            // First request trades the one-time authorization code for the access token, refresh
            // token and lifetime.
            JSONObject js = OAuthUtils.doPost("https://oauth2.googleapis.com/token", header, data);
            String name = null;
            if (js != null) {
                String accessToken = (String) js.get("access_token");
                String refreshToken = (String) js.get("refresh_token");
                int expiresIn = js.getInt("expires_in");
                long expTime = System.currentTimeMillis() + expiresIn * 1000;

                if (accessToken == null) {
                    Log.e("GDrive", "get null token");
                    return null;
                }

                HashMap<String, String> hr = new HashMap<String, String>();
                hr.put("Authorization", "Bearer " + accessToken);
                // The new access token is used at once to read the user's profile, whose name
                // becomes the account key.
                js = OAuthUtils.doGet("https://www.googleapis.com/oauth2/v1/userinfo", hr);
                if (js == null)
                    return null;
                
                name = (String) js.get("name");
                // nextInt can be negative, so s runs from -999 to 999; "Ann" with s = -42 becomes
                // "Ann-42". Repeated logins of one profile therefore usually get separate keys.
                int s = new Random().nextInt()%1000;
                if (name == null || name.length() == 0) {
                    name = "GDrive" + s;
                } else {
                    name = name+s;
                }
                if (name != null) {
                    synchronized (mTokenMap) {
                        // Saved accounts are loaded before the new one is added, so they stay in
                        // the map alongside it when it is saved.
                        if(mTokenMap.size() == 0){
                            loadTokens();
                        }
                        
                        TokenInfo tokenInfo = new TokenInfo(accessToken, refreshToken, expTime);
                        mTokenMap.put(name, tokenInfo);
                    }
                    saveTokens();
                }
            }


            // This name is the key that getToken and removeToken expect.
            return name;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public void removeToken(String account) {
        // Drops the access token from memory only (saveTokens is not called here); the refresh
        // token stays, so the next getToken renews it.
        synchronized (mTokenMap) {
            TokenInfo token = mTokenMap.get(account);
            if (token != null)
                token.accessToken = null;
        }
    }
}
