package com.galnono.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galnono.android.galnono.window.FloatWindowManager;
import com.galnono.android.plugin.MainController;

import java.util.ArrayList;
import java.util.List;

import callback.DataCallback;
import com.galnono.analytics.BaiduProxy;
import common.AnalyticsProxy;
import menu.PaddingProvider;
import menu.TaskContext;

/**
 * The application: holds the process-wide static fields that the rest of the code reads.
 */
public class App extends Application {
    public static App instance;
    public static Context context;
    public static Context appContext;
    /** The Context dialogs are shown with. */
    public static Context uiContext;
    /** The resumed Activity, if any. */
    public static Activity topActivity;
    public static Handler mainHandler;
    public static Handler handler;
    public static Handler delayHandler;
    /** A handler on a background thread, for work off the main thread. */
    public static Handler workHandler;
    /** True when the code runs in the root-shell process, which has no app Context. */
    public static boolean rooted = false;
    public static String flavor = "";
    public static String channel = "";
    public static AppSettings settings;
    /** The UI host tasks and dialogs get when no window hands them one. */
    public static TaskContext taskContext;
    public static TaskContext uiCreator;
    /** The main window's controller (its PluginHost), set by GalnoNoMainUI. */
    public static MainController mainController;
    public static MainController controller;
    public static MainController ui;
    public static FloatWindowManager windowManager;
    public static FloatWindowManager windowController;
    public static PaddingProvider paddingProvider;
    /** App-wide events (401 download added, 402 download failed, 403 download changed, 900 signed in). */
    public static EventBus eventBus = new EventBus();
    public static EventBus eventHandler = eventBus;
    public static Reporter reporter;
    /** The analytics back end that usage events go to (stats.EventLogger hands each one on). */
    public static AnalyticsProxy analytics;
    /** The address of the local stream proxy that remote files are served through. */
    public static String proxyServer;
    public static int httpServerState;
    public static int thumbnailSize;
    public static boolean mainShown;
    public static boolean standalone;
    public static boolean liteMode;
    public static boolean rootMode;
    public static boolean restrictedMode;
    public static boolean trackingEnabled;
    public static boolean overlayDisabled;
    public static boolean noteDisabled;
    public static boolean hideTags;
    public static boolean skipNodeCache;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = appContext = uiContext = this;
        rooted = false;
        mainHandler = handler = delayHandler = new Handler(Looper.getMainLooper());
        AppPaths.init(this, false, AppPaths.mode);
        HandlerThread work = new HandlerThread("work");
        work.start();
        workHandler = new Handler(work.getLooper());
        taskContext = uiCreator = new TaskContext(this);
        settings = AppSettings.getInstance();
        liteMode = settings.getBoolean("lite_mode", false);
        rootMode = settings.getBoolean("root_mode", false);
        hideTags = settings.getBoolean("hide_tags", false);
        noteDisabled = settings.getBoolean("note_disabled", false);
        overlayDisabled = settings.getBoolean("overlay_disabled", false);
        thumbnailSize = settings.getInt("thumbnail_size", (int) (96 * getResources().getDisplayMetrics().density));
        analytics = new BaiduProxy(this, false, channel);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
                topActivity = a;
            }

            public void onActivityPaused(Activity a) {
                if (topActivity == a) {
                    topActivity = null;
                }
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    // The file operations scripts call; they run as the main window's tasks and report
    // (Boolean ok, detail) to the callback.

    public void deleteFiles(List<String> paths, DataCallback callback) {
        mainController.showItems(paths, callback);
    }

    public void renameFile(String path, String newName, DataCallback callback) {
        mainController.openWithPair(path, newName, callback);
    }

    public void copyOrMoveFiles(List<String> paths, String targetDir, boolean move, boolean confirm, DataCallback callback) {
        mainController.updateList(paths, targetDir, move, confirm, callback);
    }

    public void compressFiles(String targetFile, List<String> files, String password, DataCallback callback) {
        mainController.showList(targetFile, files, password, callback);
    }

    public void decompressFile(String archive, String targetDir, String password, String entry, DataCallback callback) {
        mainController.saveRecord(archive, targetDir, password, entry, callback);
    }

    /** Whether file operations ask for confirmation first. */
    public boolean isCheckEnabled() {
        return AppSettings.getInstance().getBoolean("check_enabled", true);
    }

    public void setCheckEnabled(boolean enabled) {
        AppSettings.getInstance().putBoolean("check_enabled", enabled);
    }

    /** Counts usage events for the statistics service. */
    public interface Reporter {
        void report(int event, int value);
    }

    /**
     * Hands app-wide events (a code and an object) to the registered listeners on the main
     * thread.
     */
    public static class EventBus {
        private final List<DataCallback> listeners = new ArrayList<>();

        public synchronized void register(DataCallback listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public synchronized void unregister(DataCallback listener) {
            listeners.remove(listener);
        }

        public void post(final int event, final Object data) {
            final List<DataCallback> targets;
            synchronized (this) {
                targets = new ArrayList<>(listeners);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (DataCallback l : targets) {
                        l.onData(event, data);
                    }
                }
            });
        }

        public void sendEvent(int event, Object data) {
            post(event, data);
        }
    }
}
