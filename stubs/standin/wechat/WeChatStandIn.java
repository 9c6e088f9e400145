package standin.wechat;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for WeChat sign-in, a sign-in service: the user's consent in the WeChat app
 * (authorize: a one-time code for the app id) and the two calls WxAuthManager makes to
 * api.weixin.qq.com: sns/oauth2/access_token (the code buys an access token and the user's openid
 * for that app) and sns/userinfo (the token reads back the user's profile, with scope
 * snsapi_userinfo). Refusals come back as WeChat's {"errcode", "errmsg"}. It is plain: the profile
 * holds the nickname the user signed in with and nothing else.
 * Point the app at it with the setting httpBase.api.weixin.qq.com = "http://127.0.0.1:PORT".
 * Run: java -cp ... standin.wechat.WeChatStandIn PORT
 */
public class WeChatStandIn {
    private final HttpServer http;
    /** code, and access token: {app id or openid, scope, nickname}. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();

    public WeChatStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            byte[] body;
            try {
                body = answer(ex.getRequestURI().getPath(), StandInServer.query(ex.getRequestURI().getRawQuery())).toString()
                        .getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        });
        http.start();
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new WeChatStandIn(Integer.parseInt(args[0])).base());
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The WeChat app's side: the user agrees to sign in to appId with scope; the code WeChat hands the app. */
    public synchronized String authorize(String appId, String scope, String nickname) {
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[]{appId, scope, nickname});
        return code;
    }

    private synchronized JSONObject answer(String path, Map<String, String> q) throws Exception {
        if (path.equals("/sns/oauth2/access_token")) {
            String[] c = codes.remove(String.valueOf(q.get("code")));
            if (c == null || !c[0].equals(q.get("appid")) || !"authorization_code".equals(q.get("grant_type"))) {
                return error(40029, "invalid code");
            }
            String token = UUID.randomUUID().toString();
            String openId = "o" + UUID.nameUUIDFromBytes((c[0] + "/" + c[2]).getBytes(StandardCharsets.UTF_8));
            tokens.put(token, new String[]{openId, c[1], c[2]});
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("refresh_token", UUID.randomUUID().toString()).put("openid", openId).put("scope", c[1])
                    .put("unionid", unionId(c[2]));
        }
        if (path.equals("/sns/userinfo")) {
            String[] t = tokens.get(String.valueOf(q.get("access_token")));
            if (t == null || !t[0].equals(q.get("openid"))) {
                return error(40001, "invalid credential, access_token is invalid");
            }
            if (!t[1].contains("snsapi_userinfo")) {
                return error(48001, "api unauthorized");
            }
            return new JSONObject().put("openid", t[0]).put("nickname", t[2]).put("sex", 0).put("province", "")
                    .put("city", "").put("country", "").put("headimgurl", "").put("privilege", new JSONArray())
                    .put("unionid", unionId(t[2]));
        }
        return error(40066, "invalid url");
    }

    private static String unionId(String nickname) {
        return "u" + UUID.nameUUIDFromBytes(nickname.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }
}
