package com.galnono.android.galnono;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galnono.android.App;
import com.galnono.android.SocketNames;
import com.galnono.android.galnono.fvprocess.FooAccessibilityService;
import com.galnono.android.galnono.fvprocess.GalnoNoService;
import com.galnono.android.galnono.settings.BackgroundSettings;
import com.galnono.android.galnono.ui.FooFloatWndUI;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import app.files.PropertyMap;
import app.vfs.BaseFile;
import app.vfs.DeleteCallback;

import callback.DataCallback;
import callback.ServiceListener;

import filters.ItemFilter;

import server.HttpServer;

/**
 * The service that shows the floating main window holding GalnoNoMainUI.
 */
public class FVMainUIService extends Service {
    private static FVMainUIService instance;
    public GalnoNoMainUI mainUI;
    /** The floating window that holds mainUI. */
    public FooFloatWndUI mainWindow;
    public final Toolbar toolbar = new Toolbar();
    public int barHeight;
    public int screenWidth;
    public int screenHeight;
    public final ClipboardManager.OnPrimaryClipChangedListener clipListener = () -> {
        if (mainUI != null) {
            mainUI.refresh();
        }
    };
    private boolean mainShown = false;
    private boolean visible = false;
    private boolean focusable = true;
    private boolean floatEnabled = true;
    private int windowFlags;
    private final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    private final List<ServiceListener> serviceListeners = new ArrayList<>();
    /** Hands the accessibility service's connect and disconnect notices to the service listeners. */
    private static final ServiceListener accessibilityNotices = new ServiceListener() {
        @Override
        public void onConnected(AccessibilityService service) {
            for (ServiceListener l : instance == null ? new ArrayList<ServiceListener>() : new ArrayList<>(instance.serviceListeners)) {
                l.onConnected(service);
            }
        }

        @Override
        public void onDisconnected(AccessibilityService service) {
            for (ServiceListener l : instance == null ? new ArrayList<ServiceListener>() : new ArrayList<>(instance.serviceListeners)) {
                l.onDisconnected(service);
            }
        }
    };
    private final List<DataCallback> changeCallbacks = new ArrayList<>();
    private final Map<String, List> groups = new LinkedHashMap<>();
    private HttpServer httpServer;
    private LocalServerSocket controlSocket;
    private IMainService remoteService;
    private String subtitle;
    private String hint;

    /** The toolbar over the main window: update() shows the current path and subtitle. */
    public class Toolbar {
        public void update() {
            if (mainUI != null) {
                mainUI.setTitleText(subtitle);
            }
        }
    }

    /** The targets the user shared to, newest last, kept in the app's preferences. */
    public static class ShareHistory {
        final SharedPreferences prefs;

        ShareHistory(Context context) {
            prefs = context.getSharedPreferences("share_history", Context.MODE_PRIVATE);
        }

        /** "package,class" of the last share target, or null. */
        public String getLast() {
            return prefs.getString("last", null);
        }

        public void add(String pkgAndClass) {
            prefs.edit().putString("last", pkgAndClass).apply();
        }
    }

    public static FVMainUIService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Point size = getDisplaySize();
        screenWidth = size.x;
        screenHeight = size.y;
        barHeight = getStatusBarHeight();
        mainUI = new GalnoNoMainUI(this);
        mainWindow = new FooFloatWndUI(this);
        mainWindow.showView(mainUI);
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(clipListener);
        startControlServer();
        FooAccessibilityService.registerServiceListener(accessibilityNotices);
        // the floating-window side of screen automation, with the main window's WindowHelper
        startService(new Intent(this, GalnoNoService.class));
    }

    /**
     * The local socket PluginServiceClient talks to (socketPrefix + "FVMainUIService"): byte 2,
     * then command 1 (setFlags, three flag bytes), 2 (setAutoHide, two flag bytes) or 3
     * (isActive: one byte back, 1 when the main window is shown).
     */
    void startControlServer() {
        try {
            controlSocket = new LocalServerSocket(SocketNames.socketPrefix + "FVMainUIService");
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        Thread t = new Thread(() -> {
            while (controlSocket != null) {
                try (LocalSocket client = controlSocket.accept()) {
                    serveControl(client);
                } catch (Throwable e) {
                    if (controlSocket != null) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }, "main-ui-control");
        t.setDaemon(true);
        t.start();
    }

    void serveControl(LocalSocket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        if (in.readByte() != 2) {
            return;
        }
        int cmd = in.readByte();
        if (cmd == 1) {
            boolean a = in.readByte() == 1, b = in.readByte() == 1, c = in.readByte() == 1;
            App.mainHandler.post(() -> App.mainController.setFlags(a, b, c));
        } else if (cmd == 2) {
            boolean enable = in.readByte() == 1, rootOnly = in.readByte() == 1;
            App.mainHandler.post(() -> App.mainController.setAutoHide(enable, rootOnly));
        } else if (cmd == 3) {
            client.getOutputStream().write(App.mainShown ? 1 : 0);
            client.getOutputStream().flush();
        }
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
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            lp.flags = focus ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.format = PixelFormat.TRANSLUCENT;
            lp.gravity = Gravity.TOP | Gravity.START;
            windowManager().addView(mainWindow, lp);
            mainShown = true;
        }
        mainWindow.setVisibility(View.VISIBLE);
        visible = true;
        App.mainShown = true;
        if (after != null) {
            after.run();
        }
    }

    /** Hides the main window; with remove it also leaves the screen's window list. */
    public void hideMainWindow(boolean remove, boolean autoHide, boolean temp, Runnable after) {
        if (mainShown) {
            if (remove) {
                windowManager().removeView(mainWindow);
                mainShown = false;
            } else {
                mainWindow.setVisibility(View.GONE);
            }
        }
        visible = false;
        App.mainShown = false;
        if (autoHide && !temp) {
            getSharedPreferences("main_window", MODE_PRIVATE).edit().putBoolean("auto_hide", true).apply();
        }
        if (after != null) {
            after.run();
        }
    }

    public void hide() {
        hideMainWindow(false, false, true, null);
    }

    public void ensureShown(boolean focus, boolean animate) {
        if (!mainShown || !visible) {
            showMainWindow(focus, animate, null);
        }
    }

    public void setVisibility(boolean shown, boolean temp, boolean animate) {
        if (shown) {
            showMainWindow(true, animate, null);
        } else {
            hideMainWindow(false, false, temp, null);
        }
    }

    public boolean isMainShown() {
        return mainShown;
    }

    public boolean isVisible() {
        return mainShown && visible;
    }

    /** The window takes key input (and the soft keyboard) again. */
    public void focus() {
        focusable = true;
        updateLayout();
    }

    /** While the floating window is not focusable, the window counts as locked for input. */
    public boolean isLocked() {
        return !focusable;
    }

    public boolean isReady() {
        return mainUI != null && mainUI.isRunning();
    }

    public boolean isBusy() {
        return mainUI != null && mainUI.isBusy();
    }

    public void setFloatEnabled(boolean enabled, int flags) {
        floatEnabled = enabled;
        windowFlags = flags;
        focusable = (flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
        updateLayout();
    }

    public boolean isFloatEnabled() {
        return floatEnabled;
    }

    public void setSize(int width, int height) {
        lp.width = width;
        lp.height = height;
        updateLayout();
    }

    public void setWidth(int width) {
        lp.width = width;
        updateLayout();
    }

    private void updateLayout() {
        lp.flags = focusable ? lp.flags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                : lp.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (mainShown) {
            windowManager().updateViewLayout(mainWindow, lp);
        }
    }

    public Rect getWindowRect() {
        Rect rect = new Rect();
        if (!mainShown) {
            rect.set(-1, -1, -1, -1);
            return rect;
        }
        int[] loc = new int[2];
        mainWindow.getLocationOnScreen(loc);
        rect.set(loc[0], loc[1], loc[0] + mainWindow.getWidth(), loc[1] + mainWindow.getHeight());
        return rect;
    }

    public Point getDisplaySize() {
        Point p = new Point();
        windowManager().getDefaultDisplay().getRealSize(p);
        return p;
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** The position of the page shown in the main window, among its open pages. */
    public int getIndex(boolean fromTop) {
        int n = mainUI.containerManager.getContainers().size();
        int i = mainUI.containerManager.getCurrentIndex();
        return fromTop ? n - 1 - i : i;
    }

    public void openFolder(String path, DataCallback callback) {
        ensureShown(true, true);
        mainUI.openUrl(path, null);
        if (callback != null) {
            callback.onData(Boolean.TRUE, path);
        }
    }

    /** Shows the open page at index. */
    public void openIndex(int index, DataCallback callback) {
        boolean ok = mainUI.containerManager.show(index);
        if (callback != null) {
            callback.onData(ok, index);
        }
    }

    /** Closes the open pages from start to end (exclusive). */
    public void openRange(int start, int end, DataCallback callback) {
        int closed = mainUI.containerManager.closeRange(start, end);
        if (callback != null) {
            callback.onData(closed > 0, closed);
        }
    }

    /** Shows the files opened lately; a filter given leaves out the paths it refuses. */
    public void openRecent(DeleteCallback filter, DataCallback callback) {
        ensureShown(true, true);
        List<BaseFile> recent = new ArrayList<>();
        for (app.files.FileItem item : history.RecentManager.getInstance().getList().getItems()) {
            if (filter == null || !filter.hasFilter() || filter.accept(item.file.getAbsolutePath())) {
                recent.add(item.file);
            }
        }
        mainUI.showFiles(recent);
        if (callback != null) {
            callback.onData(Boolean.TRUE, recent);
        }
    }

    public void addGroup(List paths, String name, boolean fromTop) {
        if (fromTop) {
            Map<String, List> copy = new LinkedHashMap<>(groups);
            groups.clear();
            groups.put(name, new ArrayList(paths));
            copy.remove(name);
            groups.putAll(copy);
        } else {
            groups.put(name, new ArrayList(paths));
        }
        notifyChanged();
    }

    public Map<String, List> getGroups() {
        return groups;
    }

    public void applyFilter(ItemFilter filter) {
        mainUI.setFilter(filter);
    }

    public void forEachItem(PropertyMap properties, Consumer consumer) {
        for (BaseFile f : mainUI.getFiles()) {
            consumer.accept(f);
        }
    }

    public void highlight(String path, boolean blink) {
        mainUI.highlight(path, blink);
    }

    public void addChangeCallback(DataCallback callback) {
        if (!changeCallbacks.contains(callback)) {
            changeCallbacks.add(callback);
        }
    }

    /** Tells the change callbacks that the items of the main window changed. */
    public void notifyChanged() {
        for (DataCallback c : new ArrayList<>(changeCallbacks)) {
            c.onData(Boolean.TRUE, mainUI.getCurrentUrl());
        }
    }

    public void addServiceListener(ServiceListener listener) {
        if (!serviceListeners.contains(listener)) {
            serviceListeners.add(listener);
        }
    }

    public void removeServiceListener(ServiceListener listener) {
        serviceListeners.remove(listener);
    }

    public List<ServiceListener> getServiceListeners() {
        return serviceListeners;
    }

    /** A drop into the main window: the callback gets the path shown there. */
    public void onDrop(DataCallback callback) {
        if (callback != null) {
            callback.onData(Boolean.TRUE, mainUI.getCurrentUrl());
        }
    }

    public void onScrolled(int dx, int dy) {
        mainUI.scrollList(dy);
    }

    public void onCreated() {
        mainUI.notifyListeners();
    }

    public void resume() {
        mainWindow.resume();
        mainUI.refresh();
    }

    public void refresh() {
        mainUI.refresh();
    }

    public void refreshAll() {
        mainUI.reloadHome();
        mainUI.refresh();
    }

    public void refreshIcons() {
        mainUI.reloadHome();
    }

    public void applyBackground() {
        if (BackgroundSettings.getInstance().getBackground() != null) {
            mainUI.setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), BackgroundSettings.getInstance().getBackground()));
        }
    }

    public void setSubtitle(String title) {
        subtitle = title;
        toolbar.update();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        refreshAll();
    }

    /** Shows message over the main window as the hint of packageName's app. */
    public void showHint(String packageName, String message) {
        hint = message;
        mainUI.showMessage(message, null, false, false);
    }

    public String getHint() {
        return hint;
    }

    public void showNotification(int id, String title, String content, boolean canRead, String pkgClass) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("main", "main", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(this, "main");
        } else {
            b = new Notification.Builder(this);
        }
        b.setSmallIcon(android.R.drawable.stat_notify_more).setContentTitle(title).setContentText(content);
        if (pkgClass != null && pkgClass.contains(",")) {
            Intent open = new Intent().setClassName(pkgClass.split(",")[0], pkgClass.split(",")[1]);
            b.setContentIntent(android.app.PendingIntent.getActivity(this, id, open, android.app.PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(id, b.build());
    }

    /** Screen automation runs in the accessibility service; without it the callback gets FALSE. */
    public void runActions(DeleteCallback filter, List actions, DataCallback callback) {
        sendToAccessibility(actions, callback);
    }

    public void performScreenOp(PropertyMap op, Object a, Object b, DataCallback callback) {
        List actions = new ArrayList();
        actions.add(op);
        sendToAccessibility(actions, callback);
    }

    /** cmd is an action id of app.vfs.PluginItem (back, home, recents, ...). */
    public void sendCommand(int cmd, String data, String param, DataCallback callback) {
        List actions = new ArrayList();
        actions.add(cmd);
        sendToAccessibility(actions, callback);
    }

    /** Runs the actions one after another; the callback gets TRUE when all were done, else FALSE and the failed one. */
    private void sendToAccessibility(List actions, DataCallback callback) {
        FooAccessibilityService acc = FooAccessibilityService.getInstance();
        if (acc == null || actions.isEmpty()) {
            if (callback != null) {
                callback.onData(acc != null, acc == null ? "accessibility service not connected" : null);
            }
            return;
        }
        Object action = actions.get(0);
        DataCallback next = (status, data) -> {
            boolean ok = Boolean.TRUE.equals(status) || Boolean.TRUE.equals(data);
            if (ok && actions.size() > 1) {
                sendToAccessibility(actions.subList(1, actions.size()), callback);
            } else if (callback != null) {
                callback.onData(ok, action);
            }
        };
        try {
            if (!runAction(acc, action, next)) {
                next.onData(false, null);
            }
        } catch (RuntimeException e) {
            // a malformed action string
            next.onData(false, null);
        }
    }

    /**
     * Hands one action to the service's handler, which answers next; false for an action that has
     * none. A package and a long press in findAndClick_ have no handler and are left out.
     */
    private static boolean runAction(FooAccessibilityService acc, Object action, DataCallback next) {
        if (action instanceof PropertyMap) {
            // screenOpAction 1: scroll
            boolean scroll = Integer.valueOf(1).equals(((PropertyMap) action).get("screenOpAction", 0));
            if (scroll) {
                FooAccessibilityService.dispatchSwipe(null, next, 0);
            }
            return scroll;
        } else if (action instanceof Integer) {
            next.onData(runCommand(acc, (Integer) action), action);
            return true;
        }
        // findAndClick_TEXT[:::pkg](x,y,index)|(index)[longPress], findAndInput_TEXT(index,hideKeyboard,x,y)
        String s = String.valueOf(action);
        int open = s.lastIndexOf('(');
        String text = s.substring(s.indexOf('_') + 1, open).split(":::")[0];
        String[] n = s.substring(open + 1, s.lastIndexOf(')')).split(",");
        if (s.startsWith("findAndClick_")) {
            boolean at = n.length == 3;
            acc.findAndClickNode(text, at ? Integer.parseInt(n[0]) : -1, at ? Integer.parseInt(n[1]) : -1, Integer.parseInt(n[n.length - 1]), null, next);
            return true;
        } else if (s.startsWith("findAndInput_")) {
            acc.clickNodeInList(text, Integer.parseInt(n[0]), "1".equals(n[1]), next);
            return true;
        }
        return false;
    }

    private static boolean runCommand(FooAccessibilityService acc, int cmd) {
        switch (cmd) {
            case 2: return acc.performBack();
            case 3: return acc.goHomeScreen();
            case 4: return acc.openRecents();
            case 5: return acc.openNotifications();
            case 10: case 41: return acc.lockScreen();
            case 15: return acc.takeScreenshot();
            case 40: return acc.goHome();
            default: return false;
        }
    }

    /** The recorder process's service once it has bound (see setRemoteService), else null. */
    public IMainService getRemoteService() {
        return remoteService;
    }

    public void setRemoteService(IMainService service) {
        remoteService = service;
    }

    public ShareHistory getShareHistory() {
        return new ShareHistory(this);
    }

    /** Starts the local HTTP server that serves network files to other apps. */
    public void startHttpServer() {
        if (httpServer != null) {
            return;
        }
        try {
            httpServer = new HttpServer(0);
            httpServer.start();
            App.httpServerState = 1;
        } catch (IOException e) {
            e.printStackTrace();
            httpServer = null;
        }
    }

    public int getHttpPort() {
        return httpServer == null ? 0 : httpServer.getPort();
    }

    private WindowManager windowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        if (mainShown) {
            windowManager().removeView(mainWindow);
            mainShown = false;
        }
        if (controlSocket != null) {
            LocalServerSocket c = controlSocket;
            controlSocket = null;
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
            App.httpServerState = 0;
        }
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        stopService(new Intent(this, GalnoNoService.class));
        App.mainShown = false;
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
