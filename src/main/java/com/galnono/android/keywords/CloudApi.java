/*
 * Static helpers for the cloud tag and score service. Each method builds a PropertyMap with the
 * common parameters from DrawableUtils.addCommonParams and an "action" name, then posts it to
 * AppPaths.checkUrl through HttpUtils. Text replies count as success only when they start with
 * "OK:". Code replies count as success only when they equal 0. tag, like, getScore and setScore
 * catch every exception and return a default value, while markDeleted and updateItem let
 * exceptions reach the caller.
 */
package com.galnono.android.keywords;

import com.galnono.android.AppPaths;

import java.util.List;

import app.files.PropertyMap;
import http.HttpUtils;
import app.files.DrawableUtils;

public abstract class CloudApi {

    /**
     * Joins linkGood with commas into "t" and linkBad into "t2", so ["a","b"] becomes "a,b". The
     * number after "OK:" is returned, so "OK:42" gives 42. Any other reply, a non-numeric suffix,
     * a non-String list element or a request error gives 0.
     */
    public static int tag(String url, String title, List linkGood, List linkBad, int score) {
        try {
            PropertyMap params = new PropertyMap();
            DrawableUtils.addCommonParams(params);
            params.putInt("l", score);
            params.putString("ti", title);
            params.putString("u", url);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < linkGood.size(); i++) {
                if (i != 0) sb.append(",");
                sb.append((String) linkGood.get(i));
            }
            String tags = sb.toString();
            // An empty list joins to an empty string, so the "t" key is left out of the request
            // rather than sent empty.
            if (!DrawableUtils.isEmpty(tags)) {
                params.putString("t", tags);
            }
            sb = new StringBuilder();
            for (int i = 0; i < linkBad.size(); i++) {
                if (i != 0) sb.append(",");
                sb.append((String) linkBad.get(i));
            }
            tags = sb.toString();
            if (!DrawableUtils.isEmpty(tags)) {
                params.putString("t2", tags);
            }
            params.putString("action", "tag");
            String res = HttpUtils.requestText(AppPaths.checkUrl, params.encode());
            if (res.startsWith("OK:")) {
                return Integer.parseInt(res.substring(3));
            }
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * There is no try block here, so request exceptions reach the caller. The id argument is
     * sent as "id". Success means a response code of 0.
     */
    public static boolean markDeleted(int id) {
        PropertyMap params = new PropertyMap();
        DrawableUtils.addCommonParams(params);
        params.putString("a", "d");
        params.putInt("id", id);
        params.putString("action", "update");
        int res = HttpUtils.requestCode(AppPaths.checkUrl, params.encode());
        return res == 0;
    }

    /**
     * Sends "a"="u" with the new score as "l", the previous score as "s" and the title as "t".
     * There is no try block, so request exceptions reach the caller. Returns true only for
     * response code 0.
     */
    public static boolean updateItem(int id, String title, int score, int oldScore) {
        PropertyMap params = new PropertyMap();
        DrawableUtils.addCommonParams(params);
        params.putString("a", "u");
        params.putInt("id", id);
        params.putInt("l", score);
        params.putInt("s", oldScore);
        params.putString("t", title);
        params.putString("action", "update");

        int res = HttpUtils.requestCode(AppPaths.checkUrl, params.encode());
        return res == 0;
    }

    /**
     * The id goes out as "l", the catalog as "u" and the flag as "k" (1 for like, 0 otherwise). A
     * nonzero code or any exception gives false.
     */
    public static boolean like(String catalog, int id, boolean like) {
        try {
            PropertyMap params = new PropertyMap();
            DrawableUtils.addCommonParams(params);
            params.putInt("l", id);
            params.putString("u", catalog);
            params.putInt("k", like ? 1 : 0);
            params.putString("action", "like");
            int res = HttpUtils.requestCode(AppPaths.checkUrl, params.encode());
            if (res == 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the reply text after the "OK:" prefix, so "OK:abc" gives "abc". Any other reply or
     * an exception gives null.
     */
    public static String getScore() {
        try {
            PropertyMap params = new PropertyMap();
            DrawableUtils.addCommonParams(params);
            params.putString("action", "getscore");
            String res = HttpUtils.requestText(AppPaths.checkUrl, params.encode());
            if (res.startsWith("OK:")) {
                return res.substring(3);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The score string is sent as raw UTF-8 bytes under "score" rather than as a string parameter.
     * Returns the integer after "OK:", or -1 when the reply lacks the prefix or any step throws.
     */
    public static int setScore(String score) {
        try {
            PropertyMap params = new PropertyMap();
            DrawableUtils.addCommonParams(params);
            params.putBytes("score", score.getBytes("utf-8"));
            params.putString("action", "setscore");
            String res = HttpUtils.requestText(AppPaths.checkUrl, params.encode());
            if (res.startsWith("OK:")) {
                return Integer.parseInt(res.substring(3));
            }
        } catch (Exception e) {
        }
        return -1;
    }
}
