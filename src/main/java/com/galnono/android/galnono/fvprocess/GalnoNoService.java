package com.galnono.android.galnono.fvprocess;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.galnono.android.FooBroadcast;
import com.galnono.android.galnono.FVMainUIService;
import com.galnono.android.listener.WindowHelper;

import callback.DataCallback;

/**
 * The floating-window side of screen automation. It registers with FooAccessibilityService, keeps
 * the screen size, the app in front and the helper of the floating main window, and types text
 * into the focused field of other apps.
 */
public class GalnoNoService extends Service {
    public static final String ACTION_STATE = "com.galnono.android.intent.ACCESSIBILITY_STATE";

    /** What the accessibility service reports to the floating-window side. */
    public interface MainCallback {
        void onWindowChanged(String packageName, String className, boolean isActivity, CharSequence contentDesc, int windowId);

        boolean isFloatingEnabled();

        boolean isCoverVisible();
    }

    /** The screen in pixels. */
    public static class ScreenInfo {
        public int width;
        public int height;
        private final Context context;

        ScreenInfo(Context context) {
            this.context = context;
            Point p = getScreenSize(context);
            width = p.x;
            height = p.y;
        }

        public int getNavBarHeight() {
            int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        }
    }

    /** Types text into the field that has input focus in the app in front. */
    public class InputHelper {
        public void inputText(String text, DataCallback callback) {
            typeIntoFocus(FooAccessibilityService.getInstance(), text, callback);
        }
    }

    private static GalnoNoService service;

    public ScreenInfo screenInfo;
    public final InputHelper inputHelper = new InputHelper();
    /** Hides and shows the floating main window, that of the main window's service that started this. */
    public WindowHelper windowHelper;
    public volatile boolean running;
    public boolean coverVisible;
    public String foregroundPackage;
    public String foregroundClass;
    /** Drops what was tied to the accessibility service once it is gone. */
    public final Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            foregroundPackage = null;
            foregroundClass = null;
            coverVisible = false;
        }
    };

    public static GalnoNoService getService() {
        return service;
    }

    /** The whole screen, bars included. */
    public static Point getScreenSize(Context context) {
        Point p = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(p);
        return p;
    }

    /** The area apps really get, without the system bars. */
    public static Point getUsableScreenSize(Context context) {
        Point p = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
        return p;
    }

    /**
     * Inserts the text at the cursor of the input-focused field (replacing the selection), with
     * ACTION_SET_TEXT. The callback gets whether the text was set.
     */
    static void typeIntoFocus(FooAccessibilityService acc, String text, DataCallback callback) {
        boolean ok = false;
        AccessibilityNodeInfo node = acc == null ? null : acc.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
        if (node != null && text != null) {
            CharSequence cur = node.isShowingHintText() || node.getText() == null ? "" : node.getText();
            int start = Math.max(0, Math.min(cur.length(), node.getTextSelectionStart()));
            int end = Math.max(start, Math.min(cur.length(), node.getTextSelectionEnd()));
            if (node.getTextSelectionStart() < 0) {
                start = end = cur.length();
            }
            String next = cur.subSequence(0, start) + text + cur.subSequence(end, cur.length());
            Bundle args = new Bundle();
            args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, next);
            ok = node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args);
            node.recycle();
        }
        if (callback != null) {
            callback.onData(ok, text);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        screenInfo = new ScreenInfo(this);
        if (FVMainUIService.getInstance() != null) {
            windowHelper = new WindowHelper(FVMainUIService.getInstance().mainWindow);
        }
        if (FooAccessibilityService.getInstance() != null) {
            FooAccessibilityService.mainWindowHelper = windowHelper;
        }
        FooAccessibilityService.setMainCallback(mainCallback);
        updateState(FooAccessibilityService.getInstance() != null, false);
    }

    @Override
    public void onDestroy() {
        FooAccessibilityService.setMainCallback(null);
        if (service == this) {
            service = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void performTap(int[] points, long duration, boolean absPos, DataCallback callback) {
        FooAccessibilityService.dispatchGesture(points, duration, absPos, callback);
    }

    /** The longer side of the screen. */
    public int getMaxWidth() {
        return Math.max(screenInfo.width, screenInfo.height);
    }

    /** Records whether screen automation is available, and tells the app's windows when asked. */
    public void updateState(boolean available, boolean notify) {
        running = available;
        if (notify) {
            sendBroadcast(new FooBroadcast(ACTION_STATE).putExtra("available", available));
        }
    }

    /** Keeps the app in front, as the accessibility service reports it. */
    final MainCallback mainCallback = new MainCallback() {
        @Override
        public void onWindowChanged(String packageName, String className, boolean isActivity, CharSequence contentDesc, int windowId) {
            foregroundPackage = packageName;
            if (isActivity) {
                foregroundClass = className;
            }
        }

        @Override
        public boolean isFloatingEnabled() {
            return windowHelper != null;
        }

        @Override
        public boolean isCoverVisible() {
            return coverVisible;
        }
    };
}
