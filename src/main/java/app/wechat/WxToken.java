package app.wechat;

/** A WeChat OAuth token as returned by sns/oauth2/access_token and kept by WxTokenStore. */
public class WxToken {
    public String accessToken;
    public int expiresIn;
    public String refreshToken;
    public String openId;
    public String scope;
    public String unionId;
    public long lastRefreshTime;
}
