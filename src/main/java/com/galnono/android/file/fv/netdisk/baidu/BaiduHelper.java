/*
 * Builds Baidu netdisk objects through reflection and holds the app-wide client id and secret.
 * createFile looks a class up by name and calls its one-String constructor, which createBaiduFile
 * and createRootFile use for the file and root classes. getBaiduInstance and updateBaiduClientInfo
 * call BaiduInfo's getInstance and updateClientInfo the same way. Each factory prints the
 * exception and returns null on failure, so callers must check for null.
 */
package com.galnono.android.file.fv.netdisk.baidu;

import app.filecache.FileEntry;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import app.files.PathUtils2;

import app.vfs.BaseFile;
import app.vfs.NetdiskFile;

import com.galnono.android.file.fv.netdisk.NetDiskOAuthInfo;

public abstract class BaiduHelper {

    public static String CLIENT_ID_KEY = "BAIDU_CLIENT_ID";
    public static String CLIENT_SECRET_KEY = "BAIDU_CLIENT_SECRET";
    public static String CALLBACK_URL_KEY = "BAIDU_CALLBACK_URL";

    /**
     * BaiduInfo copies these into its own fields when its single instance is built, and again when
     * updateClientInfo gets an empty id and secret, so setClientInfo must run before the first
     * getInstance for the values to take effect there.
     */
    public static String clientId = "";
    public static String clientSecret = "";


    public static FileEntry createCacheItem() {
        try {
            Constructor<BaiduCacheItem> c = BaiduCacheItem.class.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public static NetdiskFile createBaiduFile(String path) {
        return createFile("com.galnono.android.file.fv.netdisk.baidu.BaiduFile", path);
    }

    /**
     * The named class must declare a constructor taking one String and produce a NetdiskFile; a
     * missing class, a missing constructor or a wrong type ends in null.
     */
    public static NetdiskFile createFile(String clzName, String path) {
        try {
            Class<?> clz = Class.forName(clzName);
            Constructor<?> c = clz.getDeclaredConstructor(String.class);
            c.setAccessible(true);

            return (NetdiskFile) c.newInstance(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static NetDiskOAuthInfo getBaiduInstance() {
        try {
            String fileUri = BaiduInfo.FILE_URI;
            Class<?> clz = BaiduInfo.class;

            Method method = clz.getDeclaredMethod("getInstance");
            method.setAccessible(true);
            return (NetDiskOAuthInfo) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static NetdiskFile createRootFile(String path) {
        return createFile("com.galnono.android.file.fv.netdisk.baidu.BaiduRootFile", path);
    }

    public static void setClientInfo(String id, String secret) {
        clientId = id;
        clientSecret = secret;
    }

    /**
     * Only a netdisk path whose type part is exactly "baidu" counts; a non-netdisk path or a null
     * type gives false.
     */
    public static boolean isBaiduFile(BaseFile file) {
        if (PathUtils2.isNetDiskPath(file.getAbsolutePath())) {
            String type = PathUtils2.getNetdiskType(file.getAbsolutePath());
            if (type != null) {
                return type.equals("baidu");
            }
        }
        return false;
    }

    public static void updateBaiduClientInfo(String clientId, String clientSecret, String callbackUrl) {
        try {
            Object baiduInstance;
            String fileUri = BaiduInfo.FILE_URI;
            Class<?> clz = BaiduInfo.class;

            Method m;
            m = clz.getDeclaredMethod("getInstance");
            m.setAccessible(true);
            baiduInstance = m.invoke(null);

            m = clz.getDeclaredMethod("updateClientInfo", String.class, String.class, String.class);
            m.setAccessible(true);
            m.invoke(baiduInstance, clientId, clientSecret, callbackUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
