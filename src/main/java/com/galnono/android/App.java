package com.galnono.android;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application: holds the process-wide static fields that the rest of the code reads.
 */
public class App extends Application {
    public static App instance;
    public static Context context;
    public static Context appContext;
    public static Handler mainHandler;
    public static Handler handler;
    public static Handler delayHandler;
    /** True when the code runs in the root-shell process, which has no app Context. */
    public static boolean rooted = false;
    public static String flavor = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = appContext = this;
        rooted = false;
        mainHandler = handler = delayHandler = new Handler(Looper.getMainLooper());
        AppPaths.init(this, false, AppPaths.mode);
    }
}
