package app.files;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.AppSettings;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small helpers the screens and tasks share: text tests, threads, views, drawables and settings
 * switches.
 */
public abstract class DrawableUtils {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    // ---- text ----

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isEmptyText(String s) {
        return isEmpty(s);
    }

    public static boolean isEmptyPath(String s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Two spaces per level. */
    public static String indent(int level) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append("  ");
        }
        return sb.toString();
    }

    public static String getMarketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    /** A uri to share: a local path as a file uri, anything else parsed as a uri. */
    public static Uri toShareUri(String path, String mimeType) {
        if (path == null) {
            return null;
        }
        if (PathUtils2.isLocalPath(path)) {
            return Uri.fromFile(new File(path));
        }
        return Uri.parse(path);
    }

    // ---- threads ----

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable r) {
        if (isMainThread()) {
            r.run();
            return;
        }
        synchronized (DrawableUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    public static void runAsync(Runnable r) {
        executor.execute(r);
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- views and drawables ----

    /** The overlay window type this Android version accepts in place of the given one. */
    public static int windowType(int type) {
        return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : type;
    }

    public static void addView(WindowManager wm, View view, WindowManager.LayoutParams params) {
        if (view.getParent() == null) {
            wm.addView(view, params);
        } else {
            wm.updateViewLayout(view, params);
        }
    }

    /** Adds view to the window manager unless it is shown already, with its own layout params if any. */
    public static void attachView(WindowManager wm, View view) {
        if (view.getParent() == null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            wm.addView(view, lp instanceof WindowManager.LayoutParams ? lp : new WindowManager.LayoutParams());
        }
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static Bitmap toBitmap(Drawable d) {
        if (d == null) {
            return null;
        }
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        }
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, w, h);
        d.draw(c);
        return b;
    }

    public static Bitmap toScaledBitmap(Drawable d, float scale) {
        if (d == null) {
            return null;
        }
        int w = Math.max(1, Math.round(Math.max(1, d.getIntrinsicWidth()) * scale));
        int h = Math.max(1, Math.round(Math.max(1, d.getIntrinsicHeight()) * scale));
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, w, h);
        d.draw(c);
        return b;
    }

    // ---- settings and environment ----

    public static boolean isFolderSizeEnabled() {
        return AppSettings.getInstance().getBoolean("showFolderSize", false);
    }

    public static boolean isMediaSyncEnabled() {
        return AppSettings.getInstance().getBoolean("syncMediaStore", true);
    }

    /** Browse servers from the file cache only, without reaching them. */
    public static boolean isCacheOnly() {
        return AppSettings.getInstance().getBoolean("cacheOnly", false);
    }

    /** Below Android 13 an archive's application info lacks the source paths its icon needs. */
    public static boolean needsApkSourceDir() {
        return Build.VERSION.SDK_INT < 33;
    }

    /** /sdcard is a link to another storage path on this device. */
    public static boolean usePathMapping() {
        String storage = PathUtils2.getStoragePath();
        return AppPaths.sdcardPath != null && storage != null && !AppPaths.sdcardPath.equals(storage);
    }

    public static void prepareTempDir() {
        if (AppPaths.tmpDir != null) {
            new File(AppPaths.tmpDir).mkdirs();
        }
    }

    /** The parameters every request to the app's server carries. */
    public static void addCommonParams(PropertyMap params) {
        Context c = App.context;
        if (c != null) {
            params.putString("pkg", c.getPackageName());
            try {
                PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                params.putString("ver", pi.versionName);
            } catch (Exception e) {
            }
        }
        params.putInt("sdk", Build.VERSION.SDK_INT);
        params.putString("lang", Locale.getDefault().toString());
        params.putString("flavor", App.flavor);
    }

    public static void fillCommonParams(PropertyMap params) {
        addCommonParams(params);
    }
}
