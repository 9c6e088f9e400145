package app.wechat;

/** A WeChat user's profile as returned by sns/userinfo and kept by WxTokenStore. */
public class WxUserInfo {
    public String nickname;
    public String sex;
    public String province;
    public String city;
    public String country;
    public String headImgUrl;
    public String privilege;
    public String unionId;
}
