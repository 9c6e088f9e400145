/*
 * Holds the app's storage paths, server URLs and a few device-dependent size and limit values as
 * static fields shared across the app. Fields set in declarations and in the static block are
 * fixed when the class first loads, in textual order, so values built from serverUrl, filesDir or
 * cacheDir keep what those held at that moment. initPaths, normally reached through init, fills
 * the storage fields that start as null, can be rerun with force, and records the storage state
 * that isStorageUnmounted reads. App.context and App.rooted are read during class loading, so App
 * must be set up before this class is first touched.
 */
package com.galnono.android;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import app.files.AndroidVersion;
import app.files.ByteCountFormat;
import app.files.DeviceInfo;
import app.files.DimenUtils;
import app.files.Logger;
import app.files.PathUtils2;

public abstract class AppPaths {
    /**
     * debug and mode are overwritten by every init or initPaths call, whether or not the path work
     * runs.
     */
    public static boolean debug = true;
    public static int mode = 22;
    public static String sdcardPath = null;
    public static String appDir = null;
    public static String pictureDir = null;
    public static String videoDir = null;
    public static String soundDir = null;
    public static String settingDir = null;
    public static String downloadDir = null;
    public static String logDir = null;
    public static String externalFilesDir = null;
    public static String androidDataDir;
    public static String obbDir;
    public static String androidDir;
    public static String tmpDir;
    public static String tempDir;
    public static String androidRootPath;
    public static String mediaRootPath;
    public static String obbRootPath;
    /** The app's own folder under Android/data. */
    public static String appDataPath;
    public static String netdbDir;
    public static String imageShareDir;
    public static String galnoNoDir;
    private static String saveRoot;
    /**
     * Default server base; the static block below may replace it before checkUrl and ocrDataUrl
     * are built from it.
     */
    public static String serverUrl = "http://update.example:37623";

    public static int port = 62876;
    static {
        try {
            // Example: with external storage at /storage/emulated/0 this gives
            // /storage/emulated/0/.galnoNo; if the lookup throws, the fixed /sdcard path is used
            // instead.
            galnoNoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".galnoNo";
        } catch (Exception e) {
            galnoNoDir = "/sdcard/.galnoNo";
        }
        try {
            // The cloud server replaces the default only when the lowercased flavor lacks "google"
            // and the build is a cloud build; any exception here, including one from reading the
            // flavor, leaves the default in place and is only printed.
            String buildFlavor = App.flavor.toLowerCase();
            Logger.log("###", "buildFlavor " + buildFlavor + ", " + ByteCountFormat.isCloudBuild());
            if (buildFlavor != null && !buildFlavor.contains("google") && ByteCountFormat.isCloudBuild()) {
                serverUrl = "http://cloud.example:37625";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built after the static block runs, so it uses the possibly replaced serverUrl; placing it
     * above the block would freeze the default.
     */
    public static final String checkUrl = serverUrl + "/check2";
    /**
     * When rooted, all four private-directory fields point at the same fixed temp folder and no
     * Context is touched; otherwise App.context must already be non-null here or class loading
     * fails.
     */
    public static String internalFilesDir = App.rooted? "/data/local/tmp" : PathUtils2.normalize(App.context.getFilesDir().getAbsolutePath());
    public static String filesDir = App.rooted? "/data/local/tmp" : App.context.getFilesDir().getAbsolutePath();
    public static String cacheDir = App.rooted? "/data/local/tmp" : App.context.getCacheDir().getAbsolutePath();
    /** The app's private data folder, which it can always read and write directly. */
    public static String internalDataPath = App.rooted? "/data/local/tmp" : App.context.getApplicationInfo().dataDir;
    /**
     * Copies the reference once, so later assignments to internalDataPath are not seen here.
     */
    public static String directAccessPrefix = internalDataPath;
    /**
     * appRootDir and the page icon folders below are computed once from the class-load filesDir
     * and cacheDir; initPaths reassigning filesDir does not update them.
     */
    public static String appRootDir = filesDir + "/galnoNo";

    public static String libDir = filesDir;
    public static final String pageIconDataDir =  appRootDir + "/data/pageIcons";
    public static final String pageIconCacheDir = cacheDir + "/pageIcons";
    public static String lastPath = null;
    public static String storageState = null;
    private static boolean initialized = false;
    private static Runnable pendingTask = null;

    public static void init(Context context, boolean _debug, int _mode) {
        AppPaths.initPaths(context, _debug, _mode, false);
    }

    /**
     * debug and mode are stored on every call, even when the rest is skipped. initialized is set
     * before the work and cleared again if a step throws, so a later non-forced call retries, and
     * fields not yet reached keep their earlier values.
     */
    public static void initPaths(Context context, boolean _debug, int _mode, boolean force) {
        try {
            debug = _debug;
            mode = _mode;
            // Non-forced calls after a successful run return here, once debug and mode are stored.
            if (initialized && !force) {
                return;
            }
            initialized = true;
            try {
                // libDir gets a first value here but is replaced by the private "libs" directory
                // further down when that step succeeds.
                libDir = filesDir = context.getFilesDir().getAbsolutePath();
                File sdcard = new File("/sdcard");
                if (sdcard.exists()) {
                    sdcardPath = "/sdcard";
                }
            } catch (Exception e) {
            } finally {
                // sdcardPath is never reset, so a forced rerun keeps an earlier value; the
                // Environment lookup is used only while it is still null, whether /sdcard was
                // missing or the block above threw.
                if (sdcardPath == null) {
                    sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            }
            lastPath = null;

            // Example: with sdcardPath /sdcard, pictureDir becomes /sdcard/galnoNoSave/picture;
            // downloadDir and logDir are the only ones here ending in a trailing slash.
            saveRoot = sdcardPath + File.separator + "galnoNoSave";
            appDir = saveRoot + "/app";
            pictureDir = saveRoot + "/picture";
            soundDir = saveRoot + "/sound";
            videoDir = saveRoot + "/video";
            settingDir = saveRoot + "/setting";
            downloadDir = saveRoot + "/download/";
            logDir = saveRoot + "/log/";
            // Uses App.context rather than the context argument; tmpDir, netdbDir and
            // imageShareDir all hang off this external files directory, and if this call throws,
            // the catch below clears initialized.
            externalFilesDir = App.context.getExternalFilesDir(null).getAbsolutePath();
            tmpDir = externalFilesDir + "/tmp";
            netdbDir = externalFilesDir + "/netdb";

            libDir = App.context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();

            String sStorageState = Environment.getExternalStorageState();

            tmpDir = externalFilesDir + "/tmp";
            netdbDir = externalFilesDir + "/netdb";
            imageShareDir = tmpDir + "/imageShare";

            androidDir = sdcardPath+"/Android";
            androidDataDir = androidDir+"/data";
            obbDir = androidDir+"/obb";
            androidRootPath = androidDir;
            mediaRootPath = androidDataDir;
            obbRootPath = obbDir;
            // Example: package com.galnono.android.galnono gives
            // /sdcard/Android/data/com.galnono.android.galnono when sdcardPath is /sdcard.
            appDataPath = androidDataDir + "/" + App.context.getPackageName();
            tempDir = tmpDir;

            // Stored last, so storageState keeps its previous value (null before any successful
            // run) if an earlier step throws.
            storageState = sStorageState;
        } catch (Exception e) {
            initialized = false;
            e.printStackTrace();
        }
    }

    public static boolean isStorageUnmounted() {
        // Returns true while storageState is null and for every state other than mounted, so a
        // read-only mount also counts as unmounted.
        return !Environment.MEDIA_MOUNTED.equals(storageState);
    }

    public static String[] galnoNoPackages = {"com.galnono.android.galnono", "com.galnono.android.galnono.fvfile"};

    public static final String ocrDataUrl = serverUrl + "/ocr/tess4.0.0";
    public static final CharSequence versionTag = "*FV_2_0_1_6*";
    public static final CharSequence remoteTag = "*FV_REMOTE_*";
    public static final CharSequence signatureTag = "T4NM";
    public static String translateUrl = "https://translate.google";

    /**
     * True when rooted or on API 18 (JELLY_BEAN_MR2) and above.
     */
    public static final boolean supportsFeature = App.rooted || AndroidVersion.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final int[] levelTable = new int[] { 0, 0, 0, 1, 1, 1, 2 };
    /**
     * Rooted runs use fixed pixel values here and in dialogWidth and paddingSize, skipping the dp
     * conversion.
     */
    public static final int iconSizeSmall = App.rooted? 15 : DimenUtils.dp(10);
    public static final int dialogWidth = App.rooted? 300 : DimenUtils.dp(200);
    /**
     * Example: API 27 gives 4; API 28 gives 4 only on a low-RAM device, otherwise 10; API 29 and
     * above give 10 unless rooted.
     */
    public static final int listLimit = (App.rooted || Build.VERSION.SDK_INT < 28 || (Build.VERSION.SDK_INT <= 28 && DeviceInfo.isLowRam()))? 4 : 10;

    public static String lastNote = "";
    public static String lastQuery = "";
    public static String lastTitle = "";
    public static final int paddingSize = App.rooted? 12 : DimenUtils.dp(8);
    /**
     * A single space when rooted or when no extra spacing is needed, otherwise an empty string.
     */
    public static final String spaceText = App.rooted || !ByteCountFormat.needsSpacing() ? " " : "";
}
