package com.galnono.android.galnono;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * The service that shows the floating main window holding GalnoNoMainUI.
 */
public class FVMainUIService extends Service {
    private static FVMainUIService instance;
    public GalnoNoMainUI mainUI;
    private boolean mainShown = false;

    public static FVMainUIService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainUI = new GalnoNoMainUI(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showMainWindow(true, false, null);
        if (intent != null && intent.getData() != null) {
            mainUI.openUrl(intent.getData().toString(), null);
        }
        return START_STICKY;
    }

    public void showMainWindow(boolean focus, boolean animate, Runnable after) {
        if (!mainShown) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    focus ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.TOP | Gravity.START;
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(mainUI, lp);
            mainShown = true;
        }
        if (after != null) {
            after.run();
        }
    }

    public boolean isMainShown() {
        return mainShown;
    }

    @Override
    public void onDestroy() {
        if (mainShown) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mainUI);
            mainShown = false;
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
