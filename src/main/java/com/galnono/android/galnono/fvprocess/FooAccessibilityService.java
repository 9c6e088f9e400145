package com.galnono.android.galnono.fvprocess;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.Constants;
import com.galnono.android.FooBroadcast;
import com.galnono.android.ScreenNode;
import com.galnono.android.ScreenText;
import com.galnono.android.AppSettings;
import com.galnono.android.dialog.BaseDialog;
import com.galnono.android.galnono.guide.GuideHelper;
import com.galnono.android.galnono.guide.LockGuideDialog;
import com.galnono.android.galnono.guide.PermissionDialogActivity;
import com.galnono.android.galnono.guide.PermissionGuideDialog;
import com.galnono.android.galnono.guide.PermissionSettingsActivity;
import com.galnono.android.galnono.permission.PermissionHelper;
import com.galnono.android.gesture.circleReco.CircleRecoManager;
import callback.DataCallback;
import callback.ServiceListener;
import com.galnono.android.listener.WindowEventListener;
import com.galnono.android.listener.WindowHelper;
import com.galnono.android.ui.node.ScreenBounds;
import com.galnono.android.ui.node.ViewNode;
import com.galnono.android.utils.AccessibilityUtils;
import com.galnono.android.utils.ClipboardUtils;
import com.galnono.android.utils.DeviceUtils;
import app.files.DimenUtils;
import app.files.ErrorReporter;
import com.galnono.android.utils.LogUtils;
import app.files.PackageUtils;
import app.files.ResourceHelper;
import com.galnono.android.utils.RtlUtils;
import com.galnono.android.utils.SdkUtils;
import com.galnono.android.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class FooAccessibilityService extends AccessibilityService {
    private static GalnoNoService.MainCallback mainCallback;
    public static FooAccessibilityService instance = null;
    private static List<ServiceListener> serviceListeners = new ArrayList<>();
    public static long lastRetryTime = 0;
    /**
     * Filled by prepareForceStopTarget. The order is the order the confirm dialog is searched in.
     */
    private static final String[] forceStopKeywords = new String[5];
    private static final int minImageSize = DimenUtils.dp(20);
    private static String avatarDescription = "头像";
    private static String profileDescription = "Profile Photo";
    private static String pictureDescription = null;
    /**
     * Cached gesture path, shared by all instances and guarded by swipeLock.
     */
    private static int[] swipePoints = null;
    private static int swipeDuration = 350;
    private static Object swipeLock = new Object();
    private PackageManager packageManager;
    private String lastActivityClass;
    private String pendingClassName;
    private CharSequence pendingDescription;
    private String pendingPackage;
    public boolean overlayVisible = false;
    private List<WindowEventListener> windowListeners = new ArrayList<>();
    Method inputMethodHeightMethod = null;
    InputMethodManager inputMethodManager = null;
    protected int serviceHash = 0;
    Field sourceNodeIdField = null;
    /**
     * -1 means no pending window. Otherwise it holds the time that starts a short matching window
     * in the event handler.
     */
    private long screenCaptureTime = -1;
    private long weChatTapTime = -1;
    private String lastPackage = null;
    private String lastClassName = null;
    private int pendingWindowId = 0;
    public static WindowHelper mainWindowHelper;

    /**
     * Runs on the main handler after each window-state change, using the last pending values. A
     * burst of events can therefore be reported only once. When the event's window is not an
     * activity and is no bigger than a 60 dp square, the root of the largest other window is
     * reported instead.
     */
    Runnable windowCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String packageName = FooAccessibilityService.this.pendingPackage;
                String activityClassName = FooAccessibilityService.this.pendingClassName;
                CharSequence contentDesc = FooAccessibilityService.this.pendingDescription;
                int winId = FooAccessibilityService.this.pendingWindowId;
                boolean isActivity = FooAccessibilityService.this.isActivityExists(packageName, activityClassName);
                if (!isActivity && Build.VERSION.SDK_INT >= 21 && !packageName.equals(FooAccessibilityService.this.getPackageName())) {
                    List<AccessibilityWindowInfo> aWindows = FooAccessibilityService.this.getWindows();
                    AccessibilityWindowInfo largestWindow = null;
                    Rect bound = new Rect();
                    int maxArea = 0;
                    boolean needFetch = false;
                    for (AccessibilityWindowInfo aw : aWindows) {
                        aw.getBoundsInScreen(bound);
                        if (winId != aw.getId()) {
                            int area = bound.width() * bound.height();
                            if (area > maxArea) {
                                maxArea = area;
                                largestWindow = aw;
                            }
                        } else if (bound.width() * bound.height() <= DimenUtils.dp(60) * DimenUtils.dp(60)) {
                            needFetch = true;
                        } else {
                            // the event window itself is large enough, keep it
                            largestWindow = null;
                            break;
                        }
                    }
                    // The larger window is used only when the event window is tiny.
                    if (needFetch && largestWindow != null) {
                        AccessibilityNodeInfo rootNode = FooAccessibilityService.this.getRootNode(largestWindow);
                        if (rootNode != null) {
                            packageName = rootNode.getPackageName().toString();
                            activityClassName = rootNode.getClassName().toString();
                            contentDesc = rootNode.getContentDescription();
                            winId = rootNode.getWindowId();
                            isActivity = FooAccessibilityService.this.isActivityExists(packageName, activityClassName);
                        }
                    }
                }
                // Reports only when the package or class changed. A non-positive window id always
                // reports, since it cannot be compared with a previous one.
                if (!packageName.equals(FooAccessibilityService.this.lastPackage) || !activityClassName.equals(FooAccessibilityService.this.lastClassName) || winId <= 0) {
                    FooAccessibilityService.this.lastPackage = packageName;
                    FooAccessibilityService.this.lastClassName = activityClassName;
                    if (isActivity) {
                        FooAccessibilityService.this.lastActivityClass = FooAccessibilityService.this.lastClassName;
                    }
                    if (FooAccessibilityService.mainCallback != null) {
                        FooAccessibilityService.mainCallback.onWindowChanged(packageName, activityClassName, isActivity, contentDesc, winId);
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    public boolean mediaProjectionPending = false;
    public long mediaProjectionTime = 0;
    private boolean serviceFlagApplied = false;
    private int forceStopState = 0;
    private Object stateLock = new Object();
    public String forceStopLabel = null;
    public String settingsPackage = null;
    public String settingsClassName = null;
    public boolean settingsPrepared = false;
    Runnable delayedToggleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (FooAccessibilityService.this.overlayVisible) {
                    FooAccessibilityService.mainWindowHelper.hide(4);
                } else {
                    FooAccessibilityService.mainWindowHelper.show(4);
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Keyed by the node's hash code, which is the number embedded in the text tag. Entries are
     * owned here until clearNodeCache.
     */
    private HashMap<Integer, AccessibilityNodeInfo> nodeCache = new HashMap<>();
    Rect tempRect = new Rect();
    private boolean wechatLongClickMode = false;
    private long wechatVersionCode = -2;
    private boolean findingButton = false;

    /**
     * Reacts only to installer alert or uninstall dialogs, or to launcher alert dialogs. If any
     * text on it contains the lowercase name checked here, the view refresh runs on a new thread.
     */
    private void checkUninstallDialog(AccessibilityEvent event) {
        try {
            String typeLowerCase;
            String pkgName = (String) event.getPackageName();
            if (pkgName == null) {
                return;
            }
            String pkgLowerCase = pkgName.toLowerCase();
            String clsName = (String) event.getClassName();
            if (clsName == null) {
                typeLowerCase = "";
            } else {
                typeLowerCase = clsName.toLowerCase();
            }
            if (pkgLowerCase.contains(".packageinstaller")) {
                if (AccessibilityUtils.isEmpty(typeLowerCase) || !(typeLowerCase.contains("alertdialog") || typeLowerCase.contains("uninstall"))) {
                    return;
                }
            } else {
                boolean isUninstallClass = !AccessibilityUtils.isEmpty(typeLowerCase) && typeLowerCase.contains("uninstall");
                boolean isLauncherAlert = !AccessibilityUtils.isEmpty(typeLowerCase) && pkgLowerCase.contains("launcher") && typeLowerCase.contains("alertdialog");
                if (!isUninstallClass && !isLauncherAlert) {
                    return;
                }
            }
            boolean foundAppName = false;
            LinkedList<ScreenText> textNodes = new LinkedList<>();
            AccessibilityNodeInfo rootNode = event.getSource();
            collectVisibleNodes(rootNode, textNodes, null, new Rect(), null, 1, null, null, null, null, false, false);
            AccessibilityUtils.recycle(rootNode);
            Iterator<ScreenText> it = textNodes.iterator();
            while (it.hasNext()) {
                ScreenText st = it.next();
                if (!AccessibilityUtils.isEmpty(st.getText()) && st.getText().toLowerCase().contains("galnono")) {
                    foundAppName = true;
                }
            }
            if (foundAppName) {
                new Thread() {
                    @Override
                    public void run() {
                        ViewRefresher.refresh();
                    }
                }.start();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * A WebView, or a plain View with a description and no text, counts as web content.
     */
    private boolean isWebLikeNode(AccessibilityNodeInfo srcNode) {
        if (WebView.class.getName().equals(srcNode.getClassName())) {
            return true;
        }
        if (srcNode.getText() != null) {
            return false;
        }
        if (View.class.getName().equals(srcNode.getClassName()) && srcNode.getContentDescription() != null) {
            return true;
        }
        return false;
    }

    private boolean containsString(List<String> strs, String target) {
        for (int i = 0; i < strs.size(); i++) {
            if (target.equals(strs.get(i))) {
                return true;
            }
        }
        return false;
    }

    private void dispatchAccessibilityEvent(AccessibilityEvent event) {
        try {
            try {
                synchronized (this) {
                    for (WindowEventListener listener : this.windowListeners) {
                        listener.onEvent(event);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // serviceFlagApplied means window retrieval is switched off, and then the window
                // list cannot be trusted. The keyboard is treated as hidden in that case.
                boolean visible = SdkUtils.getSdkInt() >= 21 && !this.serviceFlagApplied && isInputMethodShowing(this.tempRect);
                if (visible != this.overlayVisible && mainWindowHelper != null) {
                    // A keyboard change toggles the main window after 800 ms by default. When the
                    // reflected height confirms the change, it toggles at once: 50 px or less when
                    // hidden, more than 100 px when shown. Reflection failures still toggle with
                    // the default delay.
                    boolean canToggle = false;
                    int post_delay = 800;
                    try {
                        if (!visible) {
                            if (this.inputMethodHeightMethod == null) {
                                canToggle = true;
                                // On 24+, isInputMethodShowing has just stored the active window
                                // bounds in tempRect. If that window is shorter than 80% of the
                                // screen, a vanished keyboard does not bring the main window back.
                                // For example, on a 2400 px screen the window needs at least 1920
                                // px.
                                if (SdkUtils.getSdkInt() >= 24 && this.tempRect.height() < (GalnoNoService.getService().screenInfo.height * 8) / 10) {
                                    canToggle = false;
                                }
                            } else if (((Integer) this.inputMethodHeightMethod.invoke(this.inputMethodManager, new Object[0])).intValue() <= 50) {
                                canToggle = true;
                                post_delay = 0;
                            }
                        } else if (this.inputMethodHeightMethod == null) {
                            canToggle = true;
                        } else if (((Integer) this.inputMethodHeightMethod.invoke(this.inputMethodManager, new Object[0])).intValue() > 100) {
                            canToggle = true;
                            post_delay = 0;
                        }
                    } catch (Exception e) {
                        canToggle = true;
                    }
                    if (canToggle) {
                        this.overlayVisible = visible;
                        // Only the newest toggle survives. Earlier posts are removed before
                        // scheduling again.
                        App.mainHandler.removeCallbacks(this.delayedToggleRunnable);
                        App.mainHandler.postDelayed(this.delayedToggleRunnable, post_delay);
                    }
                }
            } catch (Exception e) {
            }
            if (event.getPackageName() != null && event.getClassName() != null) {
                long curTime = System.currentTimeMillis();
                int eventType = event.getEventType();
                if (eventType == 32) {
                    checkUninstallDialog(event);
                    updateServiceFlags(event);
                    handleForceStopState(event);
                    handleAlertDialog(event);
                    scheduleWindowCheck(event.getPackageName().toString(), event.getClassName().toString(), event.getContentDescription(), event.getWindowId());
                } else if (eventType == 1) {
                    event.getText();
                    // A click event from systemui while the floating mode and cover are up marks a
                    // pending projection request. Events carrying DESC_SECONDARY are excluded,
                    // because hasSystemUiPrompt treats that description as one of the app's own
                    // prompts.
                    if (mainCallback != null && mainCallback.isFloatingEnabled() && mainCallback.isCoverVisible() && "com.android.systemui".equals(event.getPackageName()) && !hasSystemUiPrompt(event)) {
                        this.mediaProjectionPending = true;
                        this.mediaProjectionTime = System.currentTimeMillis();
                    }
                }
                if (eventType == 32 || (SdkUtils.getSdkInt() >= 24 && eventType == 2048)) {
                    // For 4 s after markScreenCaptureTime, systemui dialog windows are handled as
                    // the screen-capture prompt. Every systemui event in that window returns here,
                    // so the checks below do not run for it.
                    if (Math.abs(curTime - this.screenCaptureTime) < 4000 && "com.android.systemui".equals(event.getPackageName())) {
                        if ("com.android.systemui.media.MediaProjectionPermissionActivity".equals(event.getClassName()) || "android.app.AlertDialog".equals(event.getClassName()) || "android.app.Dialog".equals(event.getClassName()) || (SdkUtils.getSdkInt() >= 24 && "android.widget.FrameLayout".equals(event.getClassName()))) {
                            AccessibilityNodeInfo rootNode = event.getSource();
                            if (rootNode == null) {
                                rootNode = getRootNode(null);
                            }
                            handleMediaProjectionDialog(rootNode);
                            AccessibilityUtils.recycle(rootNode);
                            return;
                        }
                        return;
                    }
                }
                // Continues only if all of these hold: the event is a window change (or content
                // change on 24+), it comes within 3 s of doubleTapWeChatText, and it belongs to
                // the preview activity named here. The first clickable TextView with a view id is
                // then clicked. Its text is sent to the input helper, and the window is closed so
                // the same text is not sent twice.
                if ((eventType != 32 && (SdkUtils.getSdkInt() < 24 || eventType != 2048)) || Math.abs(curTime - this.weChatTapTime) >= 3000 || !"com.tencent.mm".equals(event.getPackageName()) || !"com.tencent.mm.ui.chatting.TextPreviewUI".equals(event.getClassName())) {
                    return;
                }
                String txt = clickTextNode(event.getSource());
                if (!TextUtils.isEmpty(txt)) {
                    this.weChatTapTime = -1L;
                    GalnoNoService.getService().inputHelper.inputText(StringUtils.normalize(txt), null);
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.error("FooAccessibilityService", "onAccessibilityEvent ", e);
        }
    }

    public static void resetGestureCache() {
        synchronized (swipeLock) {
            swipePoints = null;
        }
    }

    /**
     * Taps the keyboard's bottom band to dismiss or act on it. The edit node is clicked up to 8
     * times, 200 ms apart, until a keyboard window appears. The code then waits until the
     * keyboard's top edge is the same on two checks 200 ms apart, for at most 6 rounds. If it is
     * still moving after that, nothing is tapped.
     */
    @TargetApi(21)
    private void tapInputMethodCorner(AccessibilityNodeInfo inputNode) {
        try {
            Rect windowBounds = new Rect();
            AccessibilityWindowInfo window = findInputMethodWindow(windowBounds);
            int count = 0;
            while (window == null && count < 8) {
                inputNode.performAction(16);
                AccessibilityUtils.sleep(200);
                window = findInputMethodWindow(windowBounds);
                count++;
            }
            if (window == null) {
                return;
            }
            Rect lastWindowBounds = new Rect();
            AccessibilityWindowInfo currentWindow = window;
            int cnt = 0;
            // wait until the input method window stops moving
            while (true) {
                currentWindow.getBoundsInScreen(windowBounds);
                AccessibilityUtils.sleep(200);
                currentWindow = findInputMethodWindow(lastWindowBounds);
                currentWindow.getBoundsInScreen(lastWindowBounds);
                cnt++;
                if (windowBounds.top == lastWindowBounds.top || cnt >= 6) {
                    if (windowBounds.top != lastWindowBounds.top) {
                        return;
                    }
                    LogUtils.debug("EEE", "输入法window大小: " + windowBounds.toString() + ", " + cnt);
                    int nodeRight = windowBounds.right;
                    int nodeBottom = windowBounds.bottom;
                    // findRightmostClickable checks only vertical overlap, so this targets the
                    // rightmost clickable node within the bottom 16 dp of the keyboard window.
                    windowBounds.right = windowBounds.left + DimenUtils.dp(16);
                    windowBounds.top = windowBounds.bottom - DimenUtils.dp(16);
                    if (!clickAtRect(windowBounds, currentWindow)) {
                        try {
                            Point usableScreenSize = GalnoNoService.getUsableScreenSize(App.context);
                            Point screenSize = GalnoNoService.getScreenSize(App.context);
                            // nb is the height difference between the usable and the real screen,
                            // minus the navigation bar. In portrait, when the window reaches the
                            // screen bottom, the fallback tap is moved up by that amount.
                            int nb = (screenSize.y - usableScreenSize.y) - GalnoNoService.getService().screenInfo.getNavBarHeight();
                            if (screenSize.x < screenSize.y && nb > 0 && Math.abs(nodeBottom - screenSize.y) < 10) {
                                nodeBottom -= nb;
                            }
                        } catch (Exception e) {
                        }
                        // Fallback tap 30 dp in from the bottom-right corner.
                        clickAt(getRootNode(currentWindow), nodeRight - DimenUtils.dp(30), nodeBottom - DimenUtils.dp(30), null, null);
                        return;
                    }
                    // A click found in the bottom band makes the fallback tap unnecessary.
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs API 24 and at least one x,y pair. Otherwise the callback gets false at once. The
     * stroke runs on the main handler.
     */
    @TargetApi(24)
    public static void dispatchGesture(final int[] pointArray, long duration, final boolean absPos, final DataCallback result) {
        FooAccessibilityService inst = getInstance();
        if (inst == null || SdkUtils.getSdkInt() < 24 || pointArray == null || pointArray.length < 2) {
            if (result != null) {
                result.onData(false, null);
                return;
            }
            return;
        }
        App.mainHandler.post(new StrokeGestureRunnable(pointArray, duration, absPos, result));
    }

    /**
     * Resolves the settings activity and its force-stop label once per service instance.
     * settingsPrepared blocks a second attempt even after a failure, so later calls return false
     * cheaply. Note the order of the outer check: when both values are already set, it returns
     * true without querying anything.
     */
    private boolean prepareForceStopTarget() {
        if (AccessibilityUtils.isEmpty(this.settingsPackage) || AccessibilityUtils.isEmpty(this.forceStopLabel)) {
            if (this.settingsPrepared) {
                return false;
            }
            this.settingsPrepared = true;
            try {
                PackageManager pm = getPackageManager();
                // 131072 is PackageManager.MATCH_ALL (API 23+). It lists every resolving activity,
                // not only the default one.
                int flag = SdkUtils.getSdkInt() >= 23 ? 131072 : 0;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                List<ResolveInfo> lists = pm.queryIntentActivities(intent, flag);
                if (lists.size() == 0) {
                    return false;
                }
                int i = 0;
                while (true) {
                    if (i >= lists.size()) {
                        break;
                    } else if (!"com.android.settings".equals(lists.get(i).activityInfo.packageName) || !"com.android.settings.applications.InstalledAppDetailsTop".equals(lists.get(i).activityInfo.targetActivity)) {
                        i++;
                    } else {
                        this.settingsPackage = "com.android.settings";
                        this.settingsClassName = "com.android.settings.applications.InstalledAppDetailsTop";
                        break;
                    }
                }
                if (AccessibilityUtils.isEmpty(this.settingsPackage)) {
                    this.settingsPackage = lists.get(0).activityInfo.packageName;
                    this.settingsClassName = lists.get(0).activityInfo.targetActivity;
                }
                // Flag 2 is CONTEXT_IGNORE_SECURITY. The other package's resources are read only
                // to look up its "force_stop" string. A missing identifier makes getString throw,
                // which lands in the catch and returns false.
                Context settingsContext = createPackageContext(this.settingsPackage, 2);
                this.forceStopLabel = settingsContext.getString(settingsContext.getResources().getIdentifier("force_stop", "string", this.settingsPackage));
                forceStopKeywords[0] = "yes";
                forceStopKeywords[1] = "ok";
                forceStopKeywords[2] = ResourceHelper.getString(com.galnono.android.galnono.fvfile.R.string.button_confirm);
                forceStopKeywords[3] = ResourceHelper.getString(com.galnono.android.galnono.fvfile.R.string.button_yes);
                forceStopKeywords[4] = this.forceStopLabel;
                if (AccessibilityUtils.isEmpty(this.settingsPackage) || AccessibilityUtils.isEmpty(this.forceStopLabel)) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                LogUtils.error("EEE", "prepare force stop exception", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Inserts text into editNode. From API 21, if the app's own keyboard is enabled, the text is
     * handed to it after 200 ms. Otherwise the existing text is read and rewritten with
     * ACTION_SET_TEXT. Below 21, the cursor goes to the end and the clipboard is pasted. Empty
     * text only fires the callback with nulls.
     */
    private void appendNodeText(final AccessibilityNodeInfo editNode, final String text, final boolean nodeIsList, final DataCallback callback) {
        String currentText;
        if (AccessibilityUtils.isEmpty(text)) {
            if (callback != null) {
                callback.onData(null, null);
                return;
            }
            return;
        }
        Bundle args = new Bundle();
        if (SdkUtils.getSdkInt() >= 21) {
            if (AppSettings.getInstance().getBoolean("fvKeyboardEnable", false) && PermissionHelper.isKeyboardEnabled()) {
                editNode.performAction(1, null);
                App.mainHandler.postDelayed(new InputMethodRunnable(this, text, callback), 200L);
                return;
            }
            editNode.performAction(1, null);
            if (editNode.getText() == null) {
                currentText = null;
            } else {
                currentText = editNode.getText().toString();
            }
            int selStart = -1;
            int selEnd = -1;
            // On 26+, hint text shown in an empty field is not real content, so the field counts
            // as empty.
            if (SdkUtils.getSdkInt() >= 26 && editNode.isShowingHintText()) {
                currentText = null;
            } else if (!AccessibilityUtils.isEmpty(currentText)) {
                // move the cursor to the end to read the current selection
                args.putInt("ACTION_ARGUMENT_SELECTION_START_INT", 2147483646);
                args.putInt("ACTION_ARGUMENT_SELECTION_END_INT", Integer.MAX_VALUE);
                // 131072 is ACTION_SET_SELECTION. Asking for a position past the end places the
                // cursor at the end, and the clamped selection is then read back.
                editNode.performAction(131072, args);
                selStart = editNode.getTextSelectionStart();
                selEnd = editNode.getTextSelectionEnd();
                // A selection start of -1 means the field does not report a cursor. Its text is
                // then ignored and replaced, except for the app's own note editor, which is
                // recognised by its description.
                if (selStart == -1 && !"*FV_NOTE_EDIT_DESC*".equals(editNode.getContentDescription() == null ? null : editNode.getContentDescription().toString())) {
                    currentText = null;
                }
            }
            if (AccessibilityUtils.isEmpty(currentText) && nodeIsList) {
                String desc;
                if (editNode.getContentDescription() == null) {
                    desc = null;
                } else {
                    desc = editNode.getContentDescription().toString();
                }
                if (!AccessibilityUtils.isEmpty(desc)) {
                    currentText = desc;
                }
            }
            boolean hasSelection = selStart >= 0 && selStart < currentText.length();
            if (selStart < 0 || selEnd <= selStart) {
                selEnd = selStart;
            }
            String newText = text;
            if (!AccessibilityUtils.isEmpty(currentText)) {
                if (hasSelection) {
                    // For example, with "hello", a selection of 2..4 and text "XY", the result is
                    // "heXYo". With no selection, the text is appended.
                    newText = currentText.substring(0, selStart) + text + currentText.substring(selEnd);
                } else {
                    newText = currentText + text;
                }
            }
            args.putCharSequence("ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE", newText);
            // 2097152 is ACTION_SET_TEXT. It replaces the whole content, which is why the existing
            // text is merged in first.
            editNode.performAction(2097152, args);
            if (hasSelection) {
                // Puts the cursor right after the inserted text. In the example above that is
                // position 4.
                args.putInt("ACTION_ARGUMENT_SELECTION_START_INT", text.length() + selStart);
                args.putInt("ACTION_ARGUMENT_SELECTION_END_INT", selStart + text.length());
                editNode.performAction(131072, args);
            }
        } else {
            args.putInt("ACTION_ARGUMENT_SELECTION_START_INT", 2147483646);
            args.putInt("ACTION_ARGUMENT_SELECTION_END_INT", Integer.MAX_VALUE);
            editNode.performAction(131072, args);
            ClipboardUtils.copy(text);
            editNode.performAction(1);
            // 32768 is ACTION_PASTE, so the clipboard now holds text after this call.
            editNode.performAction(32768);
        }
        callback.onData(null, null);
    }

    /**
     * Copies the visible subtree into pooled ViewNode objects. An invisible child leaves a null
     * slot, so indices still match child positions.
     */
    private ViewNode buildViewNode(AccessibilityNodeInfo root, int level, ViewNode parent, int parentIndex) {
        String className = null;
        if (root == null || !root.isVisibleToUser()) {
            return null;
        }
        ViewNode node = ViewNode.obtain();
        if (node == null) {
            return null;
        }
        root.getBoundsInScreen(node.bounds);
        node.text = root.getText() != null ? root.getText().toString() : null;
        node.parent = parent;
        node.index = parentIndex;
        node.childCount = root.getChildCount();
        node.clickable = root.isClickable();
        try {
            node.nodeId = (Long) this.sourceNodeIdField.get(root);
        } catch (Exception e) {
        }
        if (root.getClassName() != null) {
            className = root.getClassName().toString();
        }
        node.className = className;
        if (root.getCollectionInfo() != null) {
            node.rowCount = root.getCollectionInfo().getRowCount();
            node.columnCount = root.getCollectionInfo().getColumnCount();
        }
        if (root.getCollectionItemInfo() != null) {
            node.rowIndex = root.getCollectionItemInfo().getRowIndex();
            node.columnIndex = root.getCollectionItemInfo().getColumnIndex();
        }
        if (node.childCount > 0) {
            node.children = new ViewNode[node.childCount];
            for (int i = 0; i < node.childCount; i++) {
                AccessibilityNodeInfo child = root.getChild(i);
                ViewNode childNode = buildViewNode(child, level + 1, node, i);
                node.children[i] = childNode;
                AccessibilityUtils.recycle(child);
            }
        }
        return node;
    }

    /**
     * With a negative coordinate every node qualifies. Otherwise only subtrees containing the
     * point are visited.
     */
    private void collectNodesWithViewId(AccessibilityNodeInfo node, List<ScreenNode> nodes, int filterX, int filterY) {
        if (node == null) {
            return;
        }
        Rect bound = new Rect();
        node.getBoundsInScreen(bound);
        if (filterX < 0 || filterY < 0 || bound.contains(filterX, filterY)) {
            String viewId = node.getViewIdResourceName();
            if (!AccessibilityUtils.isEmpty(viewId)) {
                try {
                    CharSequence txt = node.getText();
                    nodes.add(new ScreenNode(bound.left, bound.top, bound.right, bound.bottom, (String) txt, viewId));
                } catch (Exception e) {
                }
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                try {
                    AccessibilityNodeInfo child = node.getChild(i);
                    collectNodesWithViewId(child, nodes, filterX, filterY);
                    AccessibilityUtils.recycle(child);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Walks the visible tree and sorts each node into the lists given. nodes holds text for the
     * main result. webNodes, when not null, holds text found under a WebView or given only as a
     * description. skippedNodes holds text of nodes that are not important. editNodes holds
     * edit-field bounds. imageNodes holds image-like leaf bounds. phase[0] records the size of
     * nodes when the first web text was found. nodeRect is overwritten at every level, so callers
     * must not rely on its value afterwards.
     */
    private void collectVisibleNodes(AccessibilityNodeInfo srcNode, LinkedList<ScreenText> nodes, ArrayList<ScreenText> webNodes, Rect nodeRect, int[] phase, int dep, HashMap<Long, Boolean> importantNodeIds, List<ScreenText> skippedNodes, List<ScreenText> editNodes, List<ScreenText> imageNodes, boolean calledByWeb, boolean calledByList) {
        boolean isInList;
        boolean added;
        boolean isWebOrListNode;
        if (nodes == null || srcNode == null || !srcNode.isVisibleToUser()) {
            return;
        }
        CharSequence cd = srcNode.getContentDescription();
        // A window or subtree tagged "*FV_SKIP_WINDOW*" is left out entirely, children included.
        if (cd != null && "*FV_SKIP_WINDOW*".equals(cd.toString())) {
            return;
        }
        srcNode.getBoundsInScreen(nodeRect);
        boolean isEdit = false;
        if (editNodes != null && AccessibilityUtils.isEditClass(srcNode.getClassName())) {
            editNodes.add(new ScreenText(nodeRect.left, nodeRect.top, nodeRect.right, nodeRect.bottom, ""));
            isEdit = true;
        }
        if (skippedNodes == null || importantNodeIds == null) {
            isInList = true;
        } else {
            try {
                // Without the reflected field, API 24+ can ask the node directly. Older releases
                // fall back to treating every node as in-list.
                if (this.sourceNodeIdField == null && SdkUtils.getSdkInt() >= 24) {
                    isInList = srcNode.isImportantForAccessibility();
                } else if (this.sourceNodeIdField == null) {
                    isInList = true;
                } else {
                    // sourceNodeIdField reads the hidden mSourceNodeId. A node counts as in-list
                    // only if that id was recorded while not-important views were excluded. Nodes
                    // that fail this go to skippedNodes instead of nodes.
                    isInList = importantNodeIds.containsKey(Long.valueOf(this.sourceNodeIdField.getLong(srcNode)));
                }
            } catch (Exception e) {
                isInList = true;
            }
        }
        int childCount = srcNode.getChildCount();
        boolean isWeb = WebView.class.getName().equals(srcNode.getClassName());
        if (!calledByWeb && isWeb) {
            calledByWeb = true;
        }
        // Long-clickable nodes without text are kept in nodeCache for a later double tap. This
        // applies only under a ListView, on API 24+, and for package versions in range. They are
        // not recycled after the walk, see the check at the child loop.
        if (!App.skipNodeCache && SdkUtils.getSdkInt() >= 24 && calledByList && isWeChatLongClickable(srcNode) && isWeChatVersionInRange() && srcNode.getText() == null) {
            this.nodeCache.put(Integer.valueOf(srcNode.hashCode()), srcNode);
        }
        String text = null;
        String desc = cd == null ? null : cd.toString().trim();
        if (!isSkipDescription(desc)) {
            text = desc;
        }
        int id = srcNode.hashCode();
        // This branch handles nodes with no text of their own. A description alone counts as text
        // only on a layout class outside the package matched here. Otherwise the node may still be
        // taken as a web node, a cached node or an image.
        if (srcNode.getText() == null && (AccessibilityUtils.isEmpty(text) || !isLayoutClass(srcNode.getClassName()) || "com.tencent.mm".equals(srcNode.getPackageName()))) {
            if (nodes == null || !calledByList || !isWeChatLongClickable(srcNode) || !this.nodeCache.containsKey(Integer.valueOf(id))) {
                // Without a webNodes list, a web-like leaf larger than minImageSize in either
                // direction becomes an image. Any other web-like node ends the walk there, and its
                // children are not visited.
                if (webNodes == null) {
                    if (!isWebLikeNode(srcNode)) {
                        added = false;
                    } else if (childCount == 0 && imageNodes != null && !isEdit && (nodeRect.width() > minImageSize || nodeRect.height() > minImageSize)) {
                        imageNodes.add(new ScreenText(nodeRect.left, nodeRect.top, nodeRect.right, nodeRect.bottom, "", id));
                        return;
                    } else {
                        return;
                    }
                } else if (mainCallback != null && (View.class.getName().equals(srcNode.getClassName()) || TextView.class.getName().equals(srcNode.getClassName())) && srcNode.getContentDescription() != null && !mainCallback.isCoverVisible()) {
                    String txt = srcNode.getContentDescription().toString().trim();
                    if (txt.length() > 0) {
                        // A leaf whose description is exactly "图片", inside the package matched
                        // here, is treated as an image, not as text.
                        if (!isEdit && imageNodes != null && childCount == 0 && (nodeRect.width() > minImageSize || nodeRect.height() > minImageSize) && srcNode.getPackageName().equals("com.tencent.mm") && txt.equals("图片")) {
                            imageNodes.add(new ScreenText(nodeRect.left, nodeRect.top, nodeRect.right, nodeRect.bottom, "", id));
                            isWebOrListNode = true;
                        } else {
                            if (phase[0] == -1) {
                                phase[0] = nodes.size();
                            }
                            webNodes.add(new ScreenText(nodeRect.left, nodeRect.top, nodeRect.right, nodeRect.bottom, txt, id));
                            isWebOrListNode = true;
                        }
                        added = isWebOrListNode;
                    } else {
                        added = false;
                    }
                } else {
                    added = false;
                }
            } else {
                // cached node without text: tag it with its hash so it can be tapped later
                nodes.add(0, new ScreenText(nodeRect.left, nodeRect.top, nodeRect.right, nodeRect.bottom, "F!V#T_" + srcNode.hashCode(), id));
                added = true;
            }
        } else if (!isWeb) {
            // If the node has no text, its trimmed description is used. A non-skipped description
            // is always non-null at this point, because of the condition above.
            String txt = srcNode.getText() != null ? srcNode.getText().toString() : text;
            if (txt.length() <= 0) {
                added = false;
            } else if (imageNodes != null && isImageClass(srcNode.getClassName())) {
                imageNodes.add(new ScreenText(nodeRect.left, nodeRect.top, nodeRect.right, nodeRect.bottom, "", id));
                added = true;
            } else {
                ScreenText node = new ScreenText(nodeRect.left, nodeRect.top, nodeRect.right, nodeRect.bottom, txt, id);
                if (webNodes != null && calledByWeb) {
                    if (phase[0] == -1) {
                        phase[0] = nodes.size();
                    }
                    webNodes.add(node);
                    added = true;
                } else if (nodes != null && isInList) {
                    nodes.add(node);
                    added = true;
                } else if (skippedNodes == null) {
                    added = false;
                } else {
                    skippedNodes.add(node);
                    added = true;
                }
            }
        } else {
            added = false;
        }
        if (childCount > 0) {
            // Once inside a ListView, every descendant is treated as a list entry, so long-click
            // caching also applies to nested rows.
            boolean isList = calledByList ? calledByList : ListView.class.getName().equals(srcNode.getClassName());
            for (int i = 0; i < childCount; i++) {
                AccessibilityNodeInfo child = srcNode.getChild(i);
                if (child != null) {
                    collectVisibleNodes(child, nodes, webNodes, nodeRect, phase, dep + 1, importantNodeIds, skippedNodes, editNodes, imageNodes, calledByWeb, isList);
                    // Cached nodes stay alive, because doubleTapWeChatText reads their bounds
                    // later.
                    if (!this.nodeCache.containsKey(Integer.valueOf(child.hashCode()))) {
                        AccessibilityUtils.recycle(child);
                    }
                }
            }
        } else if (!added && imageNodes != null && !isEdit && (nodeRect.width() > minImageSize || nodeRect.height() > minImageSize)) {
            imageNodes.add(new ScreenText(nodeRect.left, nodeRect.top, nodeRect.right, nodeRect.bottom, "", id));
        }
    }

    /**
     * Tries up to 3 times, sleeping 100 ms after each null, so this can block for about 300 ms. An
     * inactive window uses its own root. Null or the active window uses the active root.
     */
    private AccessibilityNodeInfo getRootNode(AccessibilityWindowInfo aw) {
        AccessibilityNodeInfo rootNode = null;
        for (int i = 0; i < 3; i++) {
            try {
                if (aw != null && !aw.isActive()) {
                    rootNode = aw.getRoot();
                } else {
                    rootNode = getRootInActiveWindow();
                }
                if (rootNode != null) {
                    break;
                }
                AccessibilityUtils.sleep(100);
            } catch (Exception e) {
            }
        }
        return rootNode;
    }

    /**
     * The swipe path is built once and cached, and later rects are ignored until
     * resetGestureCache. It is a vertical line at 3/4 of the width, going upward from centre +
     * height/5 to just below centre - height/5. For example, with a height of 2000 it runs from y
     * = 1400 down to 601, which gives 800 points or 1600 ints.
     */
    public static void dispatchSwipe(Rect rect, DataCallback result, int duration) {
        int x1;
        if (getInstance() == null || SdkUtils.getSdkInt() < 24) {
            if (result != null) {
                result.onData(false, null);
                return;
            }
            return;
        }
        if (duration == 0) {
            duration = swipeDuration;
        }
        // The lock also covers the dispatch, so a reset cannot clear the array while it is being
        // handed over.
        synchronized (swipeLock) {
            if (swipePoints == null) {
                List<Integer> points = new ArrayList<>();
                int width = rect == null ? GalnoNoService.getService().screenInfo.width : rect.width();
                int height = rect == null ? GalnoNoService.getService().screenInfo.height : rect.height();
                int y1 = rect == null ? height / 2 : rect.centerY();
                int len = height / 5;
                int y2 = y1 + len;
                int y3 = (rect == null ? height / 2 : rect.centerY()) - (height / 5);
                if (rect == null) {
                    x1 = (width * 3) / 4;
                } else {
                    x1 = rect.left + ((width * 3) / 4);
                }
                while (y2 > y3) {
                    points.add(Integer.valueOf(x1));
                    points.add(Integer.valueOf(y2));
                    y2--;
                }
                swipePoints = new int[points.size()];
                for (int i = 0; i < points.size(); i++) {
                    swipePoints[i] = points.get(i).intValue();
                }
            }
            dispatchGesture(swipePoints, duration, false, result);
        }
    }

    /**
     * Among visible nodes that overlap nodeRect vertically, keeps the clickable one furthest to
     * the right (furthest left in RTL). A node that gets replaced is recycled. Children of
     * non-matching nodes are still searched.
     */
    private AccessibilityNodeInfo findRightmostClickable(AccessibilityNodeInfo node, Rect nodeRect, Rect tempRect, AccessibilityNodeInfo outNode, Rect outRect) {
        if (node == null || !node.isVisibleToUser()) {
            return outNode;
        }
        node.getBoundsInScreen(tempRect);
        if (tempRect.top > nodeRect.bottom || tempRect.bottom < nodeRect.top) {
            return outNode;
        }
        if (node.isClickable() && (outNode == null || (RtlUtils.isRtl ? tempRect.left < outRect.left : tempRect.left > outRect.left))) {
            if (outNode != null) {
                AccessibilityUtils.recycle(outNode);
            }
            outRect.set(tempRect);
            outNode = node;
        }
        int childCount = node.getChildCount();
        if (childCount <= 0) {
            return outNode;
        }
        for (int i = 0; i < childCount; i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                AccessibilityNodeInfo childO = findRightmostClickable(child, nodeRect, tempRect, outNode, outRect);
                outNode = childO;
                // A child that became the current best must stay alive.
                if (childO != child) {
                    AccessibilityUtils.recycle(child);
                }
            }
        }
        return outNode;
    }

    /**
     * Sorts button-like nodes into three lists, taken in this order of priority. The first list
     * gets nodes whose surrounding text contains buttonSearchTarget. The second gets button-class
     * nodes. The third gets bare View leaves between 30 and 300 px tall. A match is replaced by
     * its nearest clickable ancestor. After the first text match the walk stops, so the first list
     * holds at most one node per root.
     */
    private void clickButtonByLabel(AccessibilityNodeInfo node, List<String> buttonClassList, String buttonSearchTarget, List<AccessibilityNodeInfo> matchedTargetButtons, List<AccessibilityNodeInfo> containsButtons, List<AccessibilityNodeInfo> clickableButton, Rect tempRect) {
        if (node == null || !node.isVisibleToUser()) {
            return;
        }
        int childCount = node.getChildCount();
        if (node.getClassName() != null) {
            boolean isButtonClass = containsString(buttonClassList, node.getClassName().toString());
            boolean isViewButton = false;
            if (!isButtonClass && View.class.getName().equals(node.getClassName()) && childCount == 0) {
                node.getBoundsInScreen(tempRect);
                isViewButton = tempRect.height() >= 30 && tempRect.height() < 300;
            }
            if (isButtonClass || isViewButton) {
                boolean textTargetMatched = false;
                if (!AccessibilityUtils.isEmpty(buttonSearchTarget)) {
                    try {
                        StringBuilder builder = new StringBuilder();
                        collectTextRecursive(node.getParent(), builder, getSourceNodeId(node));
                        LogUtils.debug("EEE", "!!!!! find text:" + builder.toString());
                        if (builder.length() > 0 && builder.toString().toLowerCase().contains(buttonSearchTarget)) {
                            textTargetMatched = true;
                        }
                    } catch (Exception e) {
                    }
                }
                AccessibilityNodeInfo tmpNode = node;
                // Intermediate ancestors are recycled, but the starting node is left to the
                // caller.
                while (tmpNode != null && !tmpNode.isClickable()) {
                    AccessibilityNodeInfo parent = tmpNode.getParent();
                    if (tmpNode != node) {
                        AccessibilityUtils.recycle(tmpNode);
                    }
                    tmpNode = parent;
                }
                if (tmpNode != null) {
                    if (textTargetMatched) {
                        matchedTargetButtons.add(tmpNode);
                    } else if (isButtonClass) {
                        containsButtons.add(tmpNode);
                    } else {
                        clickableButton.add(tmpNode);
                    }
                }
                return;
            }
        }
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                AccessibilityNodeInfo child = node.getChild(i);
                if (child != null) {
                    clickButtonByLabel(child, buttonClassList, buttonSearchTarget, matchedTargetButtons, containsButtons, clickableButton, tempRect);
                    // Nodes stored in a list stay alive, everything else is recycled.
                    if (!matchedTargetButtons.contains(child) && !containsButtons.contains(child) && !clickableButton.contains(child)) {
                        AccessibilityUtils.recycle(child);
                    }
                    if (matchedTargetButtons.size() > 0) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Clicks the first clickable TextView with a view id and returns its text. The node must have
     * text, since getText is read without a check.
     */
    private String clickTextNode(AccessibilityNodeInfo root) {
        AccessibilityNodeInfo textNode;
        if (root == null || (textNode = findFirstTextView(root)) == null) {
            return null;
        }
        String txt = textNode.getText().toString();
        textNode.performAction(16);
        AccessibilityUtils.recycle(textNode);
        return txt;
    }

    /**
     * Static, so it is shared by both service classes.
     */
    public static void setMainCallback(GalnoNoService.MainCallback callback) {
        mainCallback = callback;
    }

    /**
     * Returns the deepest clickable node containing (x, y), children first. Children that do not
     * win are recycled.
     */
    private AccessibilityNodeInfo findClickableAt(AccessibilityNodeInfo root, int x, int y, String viewId, Rect bound) {
        if (root == null || !root.isVisibleToUser()) {
            return null;
        }
        root.getBoundsInScreen(bound);
        if (!bound.contains(x, y)) {
            return null;
        }
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AccessibilityNodeInfo node = root.getChild(i);
            AccessibilityNodeInfo found = findClickableAt(node, x, y, viewId, bound);
            if (found != node) {
                AccessibilityUtils.recycle(node);
            }
            if (found != null) {
                return found;
            }
        }
        if (!root.isClickable()) {
            return null;
        }
        // A non-null viewId is compared with the view id resource name, not a package.
        if (viewId == null || root.getViewIdResourceName().equalsIgnoreCase(viewId)) {
            return root;
        }
        return null;
    }

    private boolean clickMatchingText(AccessibilityNodeInfo nodeInfo, ScreenText target, Rect tempRect, boolean lastResult, boolean calledByWeb, int dep) {
        boolean isWeb;
        if (nodeInfo == null || !nodeInfo.isVisibleToUser()) {
            return false;
        }
        if (AccessibilityUtils.isEditClass(nodeInfo.getClassName())) {
            nodeInfo.getBoundsInScreen(tempRect);
            if (target.isInside(tempRect) || dep == 1) {
                appendNodeText(nodeInfo, target.getText(), calledByWeb, new RectCallback(this, lastResult, tempRect));
                return true;
            }
            return false;
        }
        if (calledByWeb) {
            isWeb = calledByWeb;
        } else {
            isWeb = WebView.class.getName().equals(nodeInfo.getClassName());
        }
        int childCount = nodeInfo.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                AccessibilityNodeInfo node = nodeInfo.getChild(i);
                if (node != null) {
                    boolean ret = clickMatchingText(node, target, tempRect, lastResult, isWeb, dep);
                    AccessibilityUtils.recycle(node);
                    if (ret) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Finds clickable nodes whose bounds contain (x, y), deepest first. A clickable node is added
     * only when its children added nothing. paths mirrors the recursion stack, and each step
     * stores its bounds and whether it is important, for isPathUnobstructed. The caller must push
     * the root's step first, because paths.peek() is written before any check.
     */
    private void collectClickablePaths(int x, int y, AccessibilityNodeInfo root, Rect nodeRect, HashMap<Long, Boolean> importantNodeIds, int dep, Stack<PathStep> paths, ArrayList<NodeCandidate> result) {
        if (root == null) {
            return;
        }
        root.getBoundsInScreen(nodeRect);
        // Bounds are recorded before the containment test, so a step always holds the bounds of
        // the node it stands for.
        paths.peek().bounds.set(nodeRect);
        if (!nodeRect.contains(x, y)) {
            return;
        }
        boolean retValue = false;
        for (int i = 0; i < root.getChildCount(); i++) {
            AccessibilityNodeInfo child = root.getChild(i);
            if (child != null) {
                boolean isImportant = true;
                if (SdkUtils.getSdkInt() >= 24) {
                    isImportant = child.isImportantForAccessibility();
                } else if (importantNodeIds != null && !importantNodeIds.containsKey(Long.valueOf(getSourceNodeId(child)))) {
                    isImportant = false;
                }
                int preCount = result.size();
                PathStep step = new PathStep();
                step.visible = isImportant;
                step.bounds = new Rect();
                step.nodeId = getSourceNodeId(child);
                paths.push(step);
                collectClickablePaths(x, y, child, nodeRect, importantNodeIds, dep + 1, paths, result);
                paths.pop();
                retValue |= result.size() > preCount;
                // A child that just became the last candidate must not be recycled, because result
                // still references it.
                if (result.size() == 0 || result.get(result.size() - 1).node != child) {
                    AccessibilityUtils.recycle(child);
                }
            }
        }
        // A clickable node is skipped when a child already produced a candidate.
        if (retValue || !root.isClickable()) {
            return;
        }
        NodeCandidate nodeCandidate = new NodeCandidate();
        nodeCandidate.node = root;
        nodeCandidate.path = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            nodeCandidate.path.add(paths.get(i));
        }
        result.add(nodeCandidate);
    }

    /**
     * Builds a list ordered by ScreenText.isAbove. Each node is inserted before the first entry it
     * is above, or before a neighbour beside it that is larger. Exact duplicates by isSameAs are
     * dropped. Empty or null input returns null, not an empty list.
     */
    private ArrayList<ScreenText> dedupContainedNodes(List<ScreenText> srcNodes) {
        if (srcNodes == null || srcNodes.size() == 0) {
            return null;
        }
        ArrayList<ScreenText> outputs = new ArrayList<>();
        for (int i = 0; i < srcNodes.size(); i++) {
            ScreenText node = srcNodes.get(i);
            boolean valid = true;
            int insertIndex = -1;
            int j = 0;
            while (true) {
                if (j >= outputs.size()) {
                    break;
                }
                ScreenText st = outputs.get(j);
                if (st.isSameAs(node)) {
                    valid = false;
                    insertIndex = -1;
                    break;
                } else if (node.isAbove(st) || (node.isBeside(st) && node.getArea() < st.getArea())) {
                    valid = true;
                    insertIndex = j;
                    break;
                } else {
                    j++;
                }
            }
            if (valid) {
                if (insertIndex == -1) {
                    outputs.add(node);
                } else {
                    outputs.add(insertIndex, node);
                }
            }
        }
        return outputs;
    }

    /**
     * Like dedupContainedNodes, but for text. An entry with the same text as an entry above it is
     * dropped. When a node is inserted above an entry with the same text, that entry is removed,
     * so the upper copy is kept.
     */
    private ArrayList<ScreenText> dedupNodesByText(List<ScreenText> srcNodes) {
        if (srcNodes == null || srcNodes.size() == 0) {
            return null;
        }
        ArrayList<ScreenText> outputs = new ArrayList<>();
        for (int i = 0; i < srcNodes.size(); i++) {
            ScreenText node = srcNodes.get(i);
            boolean valid = true;
            boolean overwrite = false;
            int insertIndex = -1;
            int j = 0;
            while (true) {
                if (j >= outputs.size()) {
                    break;
                }
                ScreenText st = outputs.get(j);
                if (st.isSameAs(node)) {
                    valid = false;
                    insertIndex = -1;
                    overwrite = false;
                    break;
                }
                boolean match = AccessibilityUtils.isSameText(st.getText(), node.getText());
                if (!node.isAbove(st)) {
                    if (st.isAbove(node) && match) {
                        valid = false;
                        insertIndex = -1;
                        overwrite = false;
                        break;
                    }
                    j++;
                } else {
                    overwrite = match;
                    insertIndex = j;
                    break;
                }
            }
            if (valid) {
                if (insertIndex == -1) {
                    outputs.add(node);
                } else {
                    outputs.add(insertIndex, node);
                    if (overwrite) {
                        outputs.remove(insertIndex + 1);
                    }
                }
            }
        }
        return outputs;
    }

    /**
     * Collects only edit fields. Web-like subtrees are skipped unless collectAll is set. With
     * withSrc, the node is stored in the result and the caller owns it, so it is not recycled
     * here.
     */
    private void collectTextNodes(AccessibilityNodeInfo node, LinkedList<ScreenText> nodes, Rect tempRect, boolean collectAll, boolean withSrc) {
        if (node == null || !node.isVisibleToUser()) {
            return;
        }
        if (AccessibilityUtils.isEditClass(node.getClassName())) {
            node.getBoundsInScreen(tempRect);
            CharSequence charSequence = node.getText();
            String text = charSequence == null ? null : charSequence.toString();
            // A null text field is reported with null text.
            ScreenText st = new ScreenText(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom, text);
            if (withSrc) {
                st.node = node;
            }
            nodes.add(st);
            return;
        } else if (!collectAll && isWebLikeNode(node)) {
            return;
        } else {
            int childCount = node.getChildCount();
            if (childCount <= 0) {
                return;
            }
            for (int i = 0; i < childCount; i++) {
                AccessibilityNodeInfo child = node.getChild(i);
                if (child != null) {
                    collectTextNodes(child, nodes, tempRect, collectAll, withSrc);
                    boolean recycle = true;
                    if (withSrc && nodes.size() > 0) {
                        int j = 0;
                        while (true) {
                            if (j >= nodes.size()) {
                                break;
                            } else if (nodes.get(j).node == child) {
                                recycle = false;
                                break;
                            } else {
                                j++;
                            }
                        }
                    }
                    if (recycle) {
                        AccessibilityUtils.recycle(child);
                    }
                }
            }
        }
    }

    /**
     * The framework search matches substrings case-insensitively. The recursive fallback runs only
     * when it finds nothing.
     */
    private List<AccessibilityNodeInfo> findNodesByText(AccessibilityNodeInfo root, String text) {
        List<AccessibilityNodeInfo> lists = root.findAccessibilityNodeInfosByText(text);
        if (lists != null && lists.size() > 0) {
            return lists;
        }
        ArrayList<AccessibilityNodeInfo> outList = new ArrayList<>();
        findNodesByTextRecursive(outList, root, text, new boolean[]{false});
        return outList;
    }

    /**
     * When the active root has no match, other windows are searched until one gives a result.
     */
    private List<AccessibilityNodeInfo> findNodesByViewId(AccessibilityNodeInfo root, String viewId) {
        List<AccessibilityNodeInfo> nodes = new ArrayList<>();
        findViewIdRecursive(nodes, root, viewId);
        if (nodes.size() == 0 && SdkUtils.getSdkInt() >= 21) {
            List<AccessibilityWindowInfo> awList = getWindows();
            // Stops at the first window that yields a match.
            for (int i = 0; i < awList.size() && nodes.size() == 0; i++) {
                AccessibilityWindowInfo aw = awList.get(i);
                if (aw != null) {
                    AccessibilityNodeInfo windowRoot = getRootNode(aw);
                    if (windowRoot != null && windowRoot.hashCode() != root.hashCode()) {
                        findViewIdRecursive(nodes, windowRoot, viewId);
                    }
                }
            }
        }
        return nodes;
    }

    private boolean findNodesByTextRecursive(List<AccessibilityNodeInfo> nodes, AccessibilityNodeInfo srcNode, String searchTxt, boolean[] hasMatchedTxt) {
        if (srcNode == null || !srcNode.isVisibleToUser()) {
            return false;
        }
        CharSequence cd = srcNode.getContentDescription();
        if (cd != null && "*FV_SKIP_WINDOW*".equals(cd.toString())) {
            return false;
        }
        String txt = srcNode.getText() == null ? null : srcNode.getText().toString();
        if (!AccessibilityUtils.isEmpty(txt) && txt.contains(searchTxt)) {
            boolean matched = txt.equalsIgnoreCase(searchTxt);
            // once an exact match is found, drop the partial matches collected so far
            if (matched && !hasMatchedTxt[0]) {
                hasMatchedTxt[0] = true;
                for (int i = 0; i < nodes.size(); i++) {
                    AccessibilityUtils.recycle(nodes.get(i));
                }
                nodes.clear();
            }
            // After an exact match only exact matches are added.
            if ((hasMatchedTxt[0] && matched) || !hasMatchedTxt[0]) {
                nodes.add(srcNode);
            }
            // Returning true tells the caller the node may be stored, so it is not recycled. This
            // holds even when an exact match elsewhere kept it out of the list.
            return true;
        }
        int childCount = srcNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AccessibilityNodeInfo node = srcNode.getChild(i);
            if (node != null && !findNodesByTextRecursive(nodes, node, searchTxt, hasMatchedTxt)) {
                AccessibilityUtils.recycle(node);
            }
        }
        return false;
    }

    /**
     * Matching nodes are kept and their subtrees are still searched, so nested nodes with the same
     * id are all returned.
     */
    private boolean findViewIdRecursive(List<AccessibilityNodeInfo> nodes, AccessibilityNodeInfo srcNode, String searchId) {
        if (srcNode == null) {
            return false;
        }
        boolean found = false;
        LogUtils.debug("EEE", "findViewId node:" + srcNode.getViewIdResourceName());
        if (searchId.equalsIgnoreCase(srcNode.getViewIdResourceName())) {
            nodes.add(srcNode);
            found = true;
        }
        int childCount = srcNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AccessibilityNodeInfo node = srcNode.getChild(i);
            if (node != null && !findViewIdRecursive(nodes, node, searchId)) {
                AccessibilityUtils.recycle(node);
            }
        }
        return found;
    }

    private AccessibilityNodeInfo findFirstTextView(AccessibilityNodeInfo root) {
        AccessibilityNodeInfo found;
        if (TextView.class.getName().equals(root.getClassName())) {
            if (root.isClickable() && !TextUtils.isEmpty(root.getViewIdResourceName())) {
                return root;
            }
            AccessibilityUtils.recycle(root);
            return null;
        }
        int childCount = root.getChildCount();
        if (childCount <= 0) {
            return null;
        }
        for (int i = 0; i < childCount; i++) {
            AccessibilityNodeInfo node = root.getChild(i);
            if (node != null) {
                found = findFirstTextView(node);
                if (found != null) {
                    return found;
                }
                AccessibilityUtils.recycle(node);
            }
        }
        return null;
    }

    /**
     * Records every visible node id in result. It does not descend into web-like nodes. hasAvatar
     * becomes true once an ImageView description ends with either avatar string. Errors, including
     * a missing id field, end the walk quietly.
     */
    private void collectImportantNodeIds(AccessibilityNodeInfo node, HashMap<Long, Boolean> result, boolean[] hasAvatar) {
        try {
            if (node == null || !node.isVisibleToUser()) {
                return;
            }
            result.put(Long.valueOf(this.sourceNodeIdField.getLong(node)), Boolean.TRUE);
            if (hasAvatar != null && !hasAvatar[0] && ImageView.class.getName().equals(node.getClassName())) {
                try {
                    if (node.getContentDescription() != null) {
                        String contentDesc = node.getContentDescription().toString();
                        if (contentDesc.endsWith(avatarDescription) || contentDesc.endsWith(profileDescription)) {
                            hasAvatar[0] = true;
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (isWebLikeNode(node)) {
                return;
            }
            int childCount = node.getChildCount();
            for (int i = 0; i < childCount; i++) {
                AccessibilityNodeInfo child = node.getChild(i);
                if (child != null) {
                    collectImportantNodeIds(child, result, hasAvatar);
                    AccessibilityUtils.recycle(child);
                }
            }
        } catch (Throwable th) {
        }
    }

    public static FooAccessibilityService getInstance() {
        // The subclass instance wins when both are running. Static helpers then act through it.
        return FooAccessibilityServiceAdv.getInstance() != null ? FooAccessibilityServiceAdv.getInstance() : instance;
    }

    /**
     * Collects text from the parent's subtree, skipping the branch of the button itself. If
     * nothing is found, it climbs one level and tries again, up to the root. This way a button
     * with no label of its own picks up the nearest text near it.
     */
    private void collectTextRecursive(AccessibilityNodeInfo root, StringBuilder builder, long srcNodeId) {
        if (root == null) {
            return;
        }
        if (root.getText() != null) {
            builder.append(root.getText().toString());
        }
        int childCount = root.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                AccessibilityNodeInfo child = root.getChild(i);
                if (getSourceNodeId(child) != srcNodeId) {
                    collectTextRecursive(child, builder, 0L);
                }
                AccessibilityUtils.recycle(child);
            }
        }
        if (builder.length() != 0 || root.getParent() == null) {
            return;
        }
        collectTextRecursive(root.getParent(), builder, getSourceNodeId(root));
    }

    /**
     * An unknown component is treated as a non-activity window, such as a dialog or popup.
     */
    private boolean isActivityExists(String packageName, String className) {
        ActivityInfo activityInfo = null;
        try {
            ComponentName componentName = new ComponentName(packageName, className);
            activityInfo = this.packageManager.getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return activityInfo != null;
    }

    private boolean isSettingsActivity(String packageName, String className) {
        // Called for its side effect: it makes sure settingsPackage and settingsClassName are
        // resolved before they are compared below.
        prepareForceStopTarget();
        if ("com.android.settings".equals(packageName) && "com.android.settings.applications.InstalledAppDetailsTop".equalsIgnoreCase(className)) {
            return true;
        }
        if ("com.android.packageinstaller".equals(packageName) && "com.android.packageinstaller.PackageInstallerActivity".equalsIgnoreCase(className)) {
            return true;
        }
        if (AccessibilityUtils.isEmpty(this.settingsPackage) || AccessibilityUtils.isEmpty(this.settingsClassName)) {
            return false;
        }
        return this.settingsPackage.equals(packageName) && this.settingsClassName.equalsIgnoreCase(className);
    }

    /**
     * App-internal markers are never reported as screen text.
     */
    private boolean isSkipDescription(String text) {
        return Constants.DESC_PRIMARY.equals(text) || Constants.DESC_SECONDARY.equals(text) || "*FV_SKIP_WINDOW*".equals(text) || "*FV_NOTE_EDIT_DESC*".equals(text);
    }

    /**
     * Duplicates are ignored. This is synchronized on the class, like the notification loops.
     */
    public static synchronized void registerServiceListener(ServiceListener serviceListener) {
        if (!serviceListeners.contains(serviceListener)) {
            serviceListeners.add(serviceListener);
        }
    }

    /**
     * True when the event's description or one of its texts equals DESC_SECONDARY.
     */
    private boolean hasSystemUiPrompt(AccessibilityEvent event) {
        if (Constants.DESC_SECONDARY.equals(event.getContentDescription())) {
            return true;
        }
        List<CharSequence> lists = event.getText();
        if (lists == null || lists.size() == 0) {
            return false;
        }
        for (int i = 0; i < lists.size(); i++) {
            CharSequence cs = lists.get(i);
            if (cs != null && cs.length() != 0 && Constants.DESC_SECONDARY.equals(cs)) {
                return true;
            }
        }
        return false;
    }

    private void handleMediaProjectionDialog(AccessibilityNodeInfo root) {
        try {
            if (root != null) {
                if (CircleRecoManager.getInstance().isRunning()) {
                    boolean miuiRom = DeviceUtils.isOsRestricted() || DeviceUtils.isFloatingWindowRestricted();
                    String keyWordForget = "Don't show again";
                    String keyWordStart = "Start now";
                    String keyWordAllow = "允许";
                    try {
                        // The labels are read from systemui's own resources so they match the
                        // device language. If that lookup fails, the English and Chinese literals
                        // above are used.
                        Context systemUiContext = createPackageContext("com.android.systemui", 2);
                        int resId_forget = systemUiContext.getResources().getIdentifier("media_projection_remember_text", "string", "com.android.systemui");
                        int resId_start = systemUiContext.getResources().getIdentifier("media_projection_action_text", "string", "com.android.systemui");
                        keyWordForget = systemUiContext.getString(resId_forget);
                        keyWordStart = systemUiContext.getString(resId_start);
                        if (miuiRom) {
                            keyWordAllow = systemUiContext.getString(systemUiContext.getResources().getIdentifier("button_allow", "string", "com.android.systemui"));
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(e, true);
                    }
                    AccessibilityNodeInfo nodeButton = null;
                    AccessibilityNodeInfo nodeCheck = null;
                    List<AccessibilityNodeInfo> checks = root.findAccessibilityNodeInfosByText(keyWordForget);
                    Iterator<AccessibilityNodeInfo> it = checks.iterator();
                    while (it.hasNext()) {
                        AccessibilityNodeInfo node = it.next();
                        if (CheckBox.class.getName().equals(node.getClassName())) {
                            AccessibilityUtils.recycle(nodeCheck);
                            nodeCheck = node;
                        } else {
                            AccessibilityUtils.recycle(node);
                        }
                    }
                    List<AccessibilityNodeInfo> buttons = root.findAccessibilityNodeInfosByText(keyWordStart);
                    Iterator<AccessibilityNodeInfo> it2 = buttons.iterator();
                    while (it2.hasNext()) {
                        AccessibilityNodeInfo node = it2.next();
                        if (Button.class.getName().equals(node.getClassName())) {
                            AccessibilityUtils.recycle(nodeButton);
                            nodeButton = node;
                        } else {
                            AccessibilityUtils.recycle(node);
                        }
                    }
                    // The checkbox is ticked only when a clickable start button was found, so a
                    // prompt is never half-answered.
                    if (nodeButton != null && nodeButton.isClickable()) {
                        if (nodeCheck != null && nodeCheck.isClickable()) {
                            nodeCheck.performAction(16);
                        }
                        nodeButton.performAction(16);
                        // Resetting to -1 makes one mark grant at most one prompt. Later events
                        // fall outside the 4 s window.
                        this.screenCaptureTime = -1L;
                    } else if (miuiRom) {
                        buttons = root.findAccessibilityNodeInfosByText(keyWordAllow);
                        Iterator<AccessibilityNodeInfo> it3 = buttons.iterator();
                        while (it3.hasNext()) {
                            AccessibilityNodeInfo node = it3.next();
                            if (Button.class.getName().equals(node.getClassName())) {
                                AccessibilityUtils.recycle(nodeButton);
                                nodeButton = node;
                            } else {
                                AccessibilityUtils.recycle(node);
                            }
                        }
                        if (nodeButton != null && nodeButton.isClickable()) {
                            if (nodeCheck != null && nodeCheck.isClickable()) {
                                nodeCheck.performAction(16);
                            }
                            nodeButton.performAction(16);
                            this.screenCaptureTime = -1L;
                        }
                    }
                    AccessibilityUtils.recycle(nodeButton);
                    AccessibilityUtils.recycle(nodeCheck);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, true);
        }
    }

    private boolean isImageClass(CharSequence className) {
        return ImageView.class.getName().equals(className) || "android.widget.Image".equals(className);
    }

    /**
     * With a window given, only that window's root is searched. With null, the active root and
     * then every other window on 21+ are searched. Roots equal to the active one by hash code are
     * skipped.
     */
    final boolean clickAtRect(Rect rect, AccessibilityWindowInfo defaultWindow) {
        Rect tempRect = new Rect();
        Rect bestRect = new Rect();
        AccessibilityNodeInfo root = getRootNode(defaultWindow);
        AccessibilityNodeInfo result = null;
        if (root != null) {
            result = findRightmostClickable(root, rect, tempRect, null, bestRect);
        } else if (defaultWindow != null) {
            return false;
        }
        if (SdkUtils.getSdkInt() >= 21 && defaultWindow == null) {
            List<AccessibilityWindowInfo> windows = getWindows();
            for (int i = 0; i < windows.size(); i++) {
                windows.get(i).getBoundsInScreen(tempRect);
                AccessibilityNodeInfo wrootNode = getRootNode(windows.get(i));
                if (wrootNode == null || root == null || wrootNode.hashCode() != root.hashCode()) {
                    result = findRightmostClickable(wrootNode, rect, tempRect, result, bestRect);
                }
            }
        }
        if (result == null || !result.isClickable()) {
            return false;
        }
        result.performAction(16);
        AccessibilityUtils.recycle(result);
        return true;
    }

    /**
     * Two candidates are compared from the first step where their paths split. At that point the
     * first visible ancestor of each is taken. This candidate is rejected if the other one's
     * ancestor strictly contains its own. It is also rejected if it has no visible ancestor at all
     * while the other has one. Either case means this candidate sits inside a container that the
     * other candidate's branch covers. Equal rectangles do not count as obstruction.
     */
    private boolean isPathUnobstructed(NodeCandidate nodePath, ArrayList<NodeCandidate> others) {
        Rect rect1;
        Rect rect2;
        for (int i = 0; i < others.size(); i++) {
            NodeCandidate nc = others.get(i);
            int commonIndex = 0;
            while (commonIndex < nodePath.path.size() && commonIndex < nc.path.size() && nodePath.path.get(commonIndex).nodeId == nc.path.get(commonIndex).nodeId) {
                commonIndex++;
            }
            int j = commonIndex;
            while (true) {
                if (j >= nodePath.path.size()) {
                    rect1 = null;
                    break;
                } else if (nodePath.path.get(j).visible) {
                    rect1 = nodePath.path.get(j).bounds;
                    break;
                } else {
                    j++;
                }
            }
            int j2 = commonIndex;
            while (true) {
                if (j2 >= nc.path.size()) {
                    rect2 = null;
                    break;
                } else if (nc.path.get(j2).visible) {
                    rect2 = nc.path.get(j2).bounds;
                    break;
                } else {
                    j2++;
                }
            }
            if ((rect1 == null && rect2 != null) || (rect1 != null && rect2 != null && rect2.contains(rect1) && !rect2.equals(rect1))) {
                return false;
            }
        }
        return true;
    }

    private void handleAlertDialog(AccessibilityEvent event) {
        try {
            if (this.findingButton) {
                String cls = event.getClassName().toString().toLowerCase();
                AccessibilityNodeInfo rootNode = getRootNode(null);
                if (rootNode == null) {
                    return;
                }
                boolean alertDlg = false;
                Rect windowRect = new Rect();
                rootNode.getBoundsInScreen(windowRect);
                if (cls.contains("alert") || cls.contains("dialog") || cls.contains("dlg")) {
                    Point windowSize = AccessibilityUtils.getScreenPoint(App.context);
                    // A window counts as a dialog only if it is narrower or shorter than 4/5 of
                    // the screen. On a 1080x2400 screen that means under 864 px wide or under 1920
                    // px tall.
                    if (windowRect.width() < (windowSize.x * 4) / 5 || windowRect.height() < (windowSize.y * 4) / 5) {
                        alertDlg = true;
                    }
                }
                if (alertDlg) {
                    if (RtlUtils.isRtl) {
                        // Only the bottom 32 dp band matters, because findRightmostClickable
                        // ignores horizontal bounds. This ends up clicking the rightmost (leftmost
                        // in RTL) clickable there.
                        windowRect.left = windowRect.right - DimenUtils.dp(32);
                    } else {
                        windowRect.right = windowRect.left + DimenUtils.dp(32);
                    }
                    windowRect.top = windowRect.bottom - DimenUtils.dp(32);
                    clickAtRect(windowRect, null);
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean isLayoutClass(CharSequence className) {
        return FrameLayout.class.getName().equals(className) || RelativeLayout.class.getName().equals(className) || LinearLayout.class.getName().equals(className) || ViewGroup.class.getName().equals(className);
    }

    private void updateServiceFlags(AccessibilityEvent event) {
        boolean targeActivity;
        int sdkInt = SdkUtils.getSdkInt();
        if (sdkInt >= 23 || sdkInt < 21) {
            return;
        }
        if (isSettingsActivity((String) event.getPackageName(), (String) event.getClassName())) {
            // Skips the update when the flag is already cleared for this screen.
            if (this.serviceFlagApplied) {
                return;
            }
            targeActivity = true;
            AccessibilityServiceInfo info = getServiceInfo();
            if (info != null) {
                // Clears bit 64 (FLAG_RETRIEVE_INTERACTIVE_WINDOWS) while the app-details settings
                // screen is in front, and sets it back once another screen appears. This runs only
                // on API 21 and 22. serviceFlagApplied records that the bit is currently cleared,
                // so each direction is applied once.
                info.flags &= -65;
                setServiceInfo(info);
            }
        } else if (!this.serviceFlagApplied) {
            return;
        } else {
            targeActivity = false;
            AccessibilityServiceInfo info = getServiceInfo();
            if (info != null) {
                info.flags |= 64;
                setServiceInfo(info);
            }
        }
        this.serviceFlagApplied = targeActivity;
    }

    /**
     * -2 means not yet read. clearNodeCache resets it, so the installed version is read again on
     * each screen scan. Only versions 1260 to 1919 qualify.
     */
    private boolean isWeChatVersionInRange() {
        if (this.wechatVersionCode == -2) {
            this.wechatVersionCode = PackageUtils.getVersionCode(getPackageManager(), "com.tencent.mm");
        }
        // The upper bound is exclusive.
        return this.wechatVersionCode >= 1260 && this.wechatVersionCode < 1920;
    }

    /**
     * forceStopState drives a small state machine shared with the worker thread in
     * forceStopPackages. The states are: 0 idle; 1 details page opened; 2 force-stop button
     * clicked, waiting for the confirm dialog; 3 confirmed (or nothing to press) and backing out;
     * 4 aborted. Every path that finishes a package must notify stateLock, or the worker sits out
     * its 10 second wait.
     */
    private void handleForceStopState(AccessibilityEvent event) {
        if (this.forceStopState == 0) {
            return;
        }
        if (!prepareForceStopTarget()) {
            this.forceStopState = 4;
            synchronized (this.stateLock) {
                this.stateLock.notify();
            }
            return;
        }
        String pkgName = (String) event.getPackageName();
        // An event from any other package while a stop is in progress aborts the whole batch, not
        // just the current package.
        if (!this.settingsPackage.equals(pkgName) && !"com.miui.securitycenter".equals(pkgName)) {
            this.forceStopState = 4;
            synchronized (this.stateLock) {
                this.stateLock.notify();
            }
        } else if (this.forceStopState == 1 || this.forceStopState == 3) {
            String clsName = (String) event.getClassName();
            if (this.settingsClassName.equalsIgnoreCase(clsName) || "com.miui.appmanager.ApplicationsDetailsActivity".equals(clsName)) {
                // State 3 here means the confirm dialog was handled and the details page came
                // back. Going back returns to where the batch started.
                if (this.forceStopState == 3) {
                    performBack();
                    synchronized (this.stateLock) {
                        this.stateLock.notify();
                    }
                    return;
                }
                AccessibilityNodeInfo rootNode = event.getSource();
                ArrayList<String> keyWords = new ArrayList<>();
                keyWords.add(this.forceStopLabel);
                if ("com.miui.appmanager.ApplicationsDetailsActivity".equals(clsName)) {
                    keyWords.add("结束运行");
                    keyWords.add("結束執行");
                }
                List<AccessibilityNodeInfo> lists = null;
                for (int i = 0; i < keyWords.size(); i++) {
                    lists = rootNode.findAccessibilityNodeInfosByText(keyWords.get(i));
                    if (lists != null && lists.size() > 0) {
                        break;
                    }
                }
                AccessibilityUtils.recycle(rootNode);
                if (lists.size() == 0) {
                    this.forceStopState = 4;
                    synchronized (this.stateLock) {
                        this.stateLock.notify();
                    }
                    return;
                }
                AccessibilityNodeInfo nodeButton = null;
                int i = 0;
                // Takes the first match whose class is Button. Non-button matches are recycled,
                // except the last one, which is kept as the fallback used just below.
                while (true) {
                    if (i < lists.size()) {
                        if (Button.class.getName().equals(lists.get(i).getClassName())) {
                            nodeButton = lists.get(i);
                            break;
                        } else if (i != lists.size() - 1) {
                            AccessibilityUtils.recycle(lists.get(i));
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                if (nodeButton == null) {
                    nodeButton = lists.get(lists.size() - 1);
                }
                // A button that exists but is disabled usually means the app is already stopped.
                // The code treats that as done (state 3) rather than failed, so the batch
                // continues.
                if (nodeButton != null && nodeButton.isClickable() && nodeButton.isEnabled()) {
                    this.forceStopState = 2;
                    nodeButton.performAction(16);
                    AccessibilityUtils.recycle(nodeButton);
                    return;
                }
                this.forceStopState = 3;
                performBack();
                synchronized (this.stateLock) {
                    this.stateLock.notify();
                }
            }
        } else if (this.forceStopState == 2) {
            if (!"android.app.AlertDialog".equals(event.getClassName()) && !"miui.app.AlertDialog".equals(event.getClassName())) {
                if (this.settingsClassName.equalsIgnoreCase((String) event.getClassName())) {
                    performBack();
                }
                this.forceStopState = 4;
                synchronized (this.stateLock) {
                    this.stateLock.notify();
                }
                return;
            }
            AccessibilityNodeInfo rootNode = event.getSource();
            int i = 0;
            while (true) {
                if (i >= forceStopKeywords.length) {
                    break;
                } else if (clickButtonByLabelFromKeyword(rootNode, forceStopKeywords[i], Button.class.getName())) {
                    this.forceStopState = 3;
                    break;
                } else {
                    i++;
                }
            }
            AccessibilityUtils.recycle(rootNode);
            // If no keyword matched a clickable Button, the whole batch is aborted.
            if (this.forceStopState != 3) {
                this.forceStopState = 4;
                synchronized (this.stateLock) {
                    this.stateLock.notify();
                }
            }
        }
    }

    /**
     * Qualifies only in long-click mode, for an enabled, clickable and long-clickable plain View
     * with a view id. Its description must not equal pictureDescription. Returns false when the
     * node lines up with a parent that has text, because that text is already collected.
     */
    private boolean isWeChatLongClickable(AccessibilityNodeInfo node) {
        String desc = node.getContentDescription() != null ? node.getContentDescription().toString() : null;
        boolean longClickable = "com.tencent.mm".equals(node.getPackageName()) && this.wechatLongClickMode && View.class.getName().equals(node.getClassName()) && (desc == null || !desc.equals(pictureDescription)) && node.isClickable() && node.isLongClickable() && node.isEnabled() && (Build.VERSION.SDK_INT < 18 || !TextUtils.isEmpty(node.getViewIdResourceName()));
        if (longClickable) {
            AccessibilityNodeInfo parent = node.getParent();
            if (parent != null && !TextUtils.isEmpty(parent.getText())) {
                Rect nodeRect = new Rect();
                Rect parentRect = new Rect();
                parent.getBoundsInScreen(parentRect);
                node.getBoundsInScreen(nodeRect);
                if (nodeRect.left == parentRect.left && nodeRect.top == parentRect.top && (nodeRect.bottom == parentRect.bottom || nodeRect.right == parentRect.right)) {
                    return false;
                }
            }
            return true;
        }
        return longClickable;
    }

    /**
     * "*FV_SKIP_WINDOW*" marks this app's own windows. They never replace the pending window. A
     * null package or class is dropped, since the runnable calls equals on both.
     */
    private void scheduleWindowCheck(String pkgName, String clsName, CharSequence contentDesc, int winId) {
        if (pkgName == null || clsName == null) {
            return;
        }
        if (contentDesc == null || !"*FV_SKIP_WINDOW*".equals(contentDesc.toString())) {
            this.pendingPackage = pkgName;
            this.pendingClassName = clsName;
            this.pendingDescription = contentDesc;
            this.pendingWindowId = winId;
            App.mainHandler.post(this.windowCheckRunnable);
        }
    }

    /**
     * Matches tags produced by collectVisibleNodes for cached nodes.
     */
    public static boolean isGalnoNoTag(String tag) {
        return tag != null && tag.startsWith("F!V#T_");
    }

    @TargetApi(28)
    public boolean takeScreenshot() {
        if (SdkUtils.getSdkInt() >= 28) {
            return performGlobalAction(9);
        }
        return false;
    }

    /**
     * Recycles every cached node. Any tag issued before this call then finds nothing in
     * doubleTapWeChatText.
     */
    public void clearNodeCache(boolean clearWechat) {
        if (!this.nodeCache.isEmpty()) {
            Iterator<Map.Entry<Integer, AccessibilityNodeInfo>> it = this.nodeCache.entrySet().iterator();
            while (it.hasNext()) {
                AccessibilityUtils.recycle(it.next().getValue());
            }
            this.nodeCache.clear();
        }
        this.wechatVersionCode = -2L;
    }

    @TargetApi(16)
    public boolean openNotifications() {
        if (SdkUtils.getSdkInt() >= 16) {
            return performGlobalAction(4);
        }
        return false;
    }

    public void clickAt(AccessibilityNodeInfo root, int x, int y, String viewId, final DataCallback callback) {
        FooAccessibilityService adv = FooAccessibilityServiceAdv.getInstance();
        boolean success = false;
        if (adv != null) {
            // Start and end are the same point, so the 100 ms gesture acts as a tap.
            int[] pos = {x, y, x, y};
            LogUtils.debug("EEE", "simulate click at: (" + x + "x" + y + ")");
            dispatchGesture(pos, 100L, false, new DataCallback() {
                @Override
                public void onData(Object t, Object s) {
                    LogUtils.debug("EEE", "   executeGesture result:" + t);
                    boolean result = t instanceof Boolean ? ((Boolean) t).booleanValue() : false;
                    if (callback != null) {
                        callback.onData(null, Boolean.valueOf(result));
                    }
                }
            });
        } else if (root == null) {
            if (callback != null) {
                callback.onData(null, false);
            }
        } else {
            AccessibilityNodeInfo node = findClickableAt(root, x, y, viewId, new Rect());
            if (node != null) {
                node.performAction(16);
            }
            AccessibilityUtils.recycle(node);
            if (callback != null) {
                if (node != null) {
                    success = true;
                }
                callback.onData(null, Boolean.valueOf(success));
            }
        }
    }

    @TargetApi(17)
    public boolean openQuickSettings() {
        if (SdkUtils.getSdkInt() >= 17) {
            return performGlobalAction(5);
        }
        return false;
    }

    @TargetApi(16)
    public boolean openRecents() {
        if (SdkUtils.getSdkInt() >= 16) {
            return performGlobalAction(3);
        }
        return false;
    }

    public boolean clickButtonByText(List<String> buttonClass, final String buttonText, boolean wait) {
        try {
            AccessibilityNodeInfo root = getRootNode(null);
            String buttonTextLower = buttonText != null ? buttonText.toLowerCase() : null;
            List<AccessibilityNodeInfo> clickableButton = new ArrayList<>();
            List<AccessibilityNodeInfo> containsButton = new ArrayList<>();
            List<AccessibilityNodeInfo> textButton = new ArrayList<>();
            Rect tempRect = new Rect();
            if (root != null) {
                // The local names differ from the parameter names. The first list receives text
                // matches and is clicked first. Button-class nodes come next, and bare View nodes
                // last.
                clickButtonByLabel(root, buttonClass, buttonTextLower, clickableButton, containsButton, textButton, tempRect);
            }
            // Other windows are searched only if the active root gave no text or button-class
            // match.
            if (SdkUtils.getSdkInt() >= 21 && clickableButton.size() == 0 && containsButton.size() == 0) {
                List<AccessibilityWindowInfo> windows = getWindows();
                for (int i = 0; i < windows.size(); i++) {
                    AccessibilityNodeInfo wRoot = getRootNode(windows.get(i));
                    if (wRoot == null || root == null || wRoot.hashCode() != root.hashCode()) {
                        clickButtonByLabel(wRoot, buttonClass, buttonTextLower, clickableButton, containsButton, textButton, tempRect);
                    }
                }
            }
            // With wait set, handleAlertDialog taps any dialog that opens while findingButton is
            // true. The loop polls 15 times 100 ms apart and reports false if the flag is still
            // set after that.
            this.findingButton = wait;
            boolean retValue = true;
            if (clickableButton.size() > 0) {
                clickableButton.get(0).performAction(16);
            } else if (containsButton.size() > 0) {
                containsButton.get(0).performAction(16);
            } else {
                if (textButton.size() > 0) {
                    textButton.get(0).performAction(16);
                } else {
                    LogUtils.debug("EEE", "not found button");
                    retValue = false;
                }
            }
            for (AccessibilityNodeInfo node : clickableButton) {
                AccessibilityUtils.recycle(node);
            }
            for (AccessibilityNodeInfo node : containsButton) {
                AccessibilityUtils.recycle(node);
            }
            for (AccessibilityNodeInfo node : textButton) {
                AccessibilityUtils.recycle(node);
            }
            if (wait) {
                int cnt = 0;
                while (cnt < 15 && this.findingButton) {
                    AccessibilityUtils.sleep(100);
                    cnt++;
                }
                if (this.findingButton) {
                    retValue = false;
                }
                this.findingButton = false;
            }
            return retValue;
        } catch (Exception e) {
            return false;
        }
    }

    @TargetApi(21)
    public boolean lockScreen() {
        if (SdkUtils.getSdkInt() >= 21) {
            return performGlobalAction(6);
        }
        return false;
    }

    /**
     * Also writes the active window's bounds into windowRect. The caller uses them after this
     * returns.
     */
    @TargetApi(21)
    boolean isInputMethodShowing(Rect windowRect) {
        try {
            if (SdkUtils.getSdkInt() >= 21) {
                List<AccessibilityWindowInfo> windows = getWindows();
                if (windows == null) {
                    return false;
                }
                for (AccessibilityWindowInfo aw : windows) {
                    if (aw.isActive()) {
                        aw.getBoundsInScreen(windowRect);
                    }
                    if (aw.getType() == 2) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @TargetApi(24)
    public boolean goHome() {
        if (SdkUtils.getSdkInt() >= 24) {
            return performGlobalAction(7);
        }
        return false;
    }

    /**
     * Roots equal to the active one by hash code are skipped, so each root is built once. Returns
     * null when no window belongs to pkg.
     */
    public List<ViewNode> buildNodeTreesForPackage(String pkg) {
        try {
            AccessibilityNodeInfo activeRoot = getRootNode(null);
            ArrayList<AccessibilityNodeInfo> roots = new ArrayList<>();
            if (activeRoot != null && activeRoot.getPackageName().equals(pkg)) {
                roots.add(activeRoot);
            }
            if (SdkUtils.getSdkInt() >= 21) {
                List<AccessibilityWindowInfo> aws = getWindows();
                for (int i = 0; i < aws.size(); i++) {
                    AccessibilityNodeInfo root = getRootNode(aws.get(i));
                    if (root != null && ((activeRoot == null || root.hashCode() != activeRoot.hashCode()) && root.getPackageName().equals(pkg))) {
                        roots.add(root);
                    }
                }
            }
            if (roots.size() == 0) {
                return null;
            }
            List<ViewNode> viewNodes = new ArrayList<>();
            for (int i = 0; i < roots.size(); i++) {
                viewNodes.add(buildViewNode(roots.get(i), 1, null, -1));
            }
            return viewNodes;
        } catch (Throwable th) {
            LogUtils.error("EEE", "create node tree exception", th);
            return null;
        }
    }

    @TargetApi(16)
    public boolean performBack() {
        if (SdkUtils.getSdkInt() >= 16) {
            return performGlobalAction(1);
        }
        return false;
    }

    /**
     * tag must come from collectVisibleNodes in the same scan. getScreenTexts clears nodeCache at
     * its start, so an older tag finds nothing. The two taps go 2 dp below the node's top edge,
     * 100 ms apart, and only on API 24+.
     */
    public void doubleTapWeChatText(String tag) {
        final Rect bound;
        try {
            // Throws on a tag that is too short or not a number. The catch then clears the tap
            // window.
            int id = Integer.parseInt(tag.substring(6));
            AccessibilityNodeInfo node = this.nodeCache.get(Integer.valueOf(id));
            if (node == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 24) {
                // Starts the 3 second window in which the event handler reads the preview screen
                // and types its text.
                this.weChatTapTime = System.currentTimeMillis();
                bound = new Rect();
                // Bounds are read now, because the second tap runs later from the same Rect.
                node.getBoundsInScreen(bound);
                GalnoNoService.getService().performTap(new int[]{(bound.left + bound.right) / 2, bound.top + DimenUtils.dp(2)}, 10L, false, null);
                App.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GalnoNoService.getService().performTap(new int[]{(bound.left + bound.right) / 2, bound.top + DimenUtils.dp(2)}, 10L, false, null);
                    }
                }, 100L);
            }
        } catch (Exception e) {
            this.weChatTapTime = -1L;
            LogUtils.error("FooAccessibilityService", "doubleTouchWeChatTextById B exception : " + e.getMessage(), e);
        }
    }

    @TargetApi(16)
    public boolean goHomeScreen() {
        if (DeviceUtils.isHomeIntentNeeded()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from a
            // non-activity context.
            intent.addFlags(268435456);
            App.context.startActivity(intent);
            return true;
        } else if (SdkUtils.getSdkInt() >= 16) {
            return performGlobalAction(2);
        } else {
            return false;
        }
    }

    public synchronized void removeWindowListener(WindowEventListener listener) {
        this.windowListeners.remove(listener);
    }

    /**
     * Returns the first root of pkg that matches the target bounds. If none matches, it returns
     * the active root when that root was in bounds but did not match exactly.
     */
    public AccessibilityNodeInfo findNodeByPackage(String pkg, ScreenBounds target) {
        try {
            AccessibilityNodeInfo activeRoot = getRootNode(null);
            boolean needCheckAll = false;
            ScreenBounds rootSb = new ScreenBounds();
            if (activeRoot != null) {
                activeRoot.getBoundsInScreen(rootSb.rect);
                // Bounds are compared with a 1 dp tolerance against screen size.
                rootSb.setSize(GalnoNoService.getService().screenInfo.width, GalnoNoService.getService().screenInfo.height, DimenUtils.dp(1));
                if (!activeRoot.getPackageName().equals(pkg) || !target.isInBounds(rootSb)) {
                    needCheckAll = false;
                } else if (target.matchesNode(rootSb, true)) {
                    return activeRoot;
                } else {
                    needCheckAll = true;
                }
            }
            if (SdkUtils.getSdkInt() >= 21) {
                List<AccessibilityWindowInfo> aws = getWindows();
                for (int i = 0; i < aws.size(); i++) {
                    AccessibilityNodeInfo root = getRootNode(aws.get(i));
                    if (root != null) {
                        root.getBoundsInScreen(rootSb.rect);
                        rootSb.setSize(GalnoNoService.getService().screenInfo.width, GalnoNoService.getService().screenInfo.height, DimenUtils.dp(1));
                        if (root.getPackageName().equals(pkg) && target.isInBounds(rootSb) && target.matchesNode(rootSb, true)) {
                            return root;
                        }
                    }
                }
            }
            if (needCheckAll) {
                return activeRoot;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A non-empty view id makes the text be ignored. Coordinates with no text tap the point
     * directly. Otherwise, matches are narrowed by view id, then by the point, then by index
     * (clamped to the last match). Clicks then run one by one, 100 ms apart, on the main handler.
     * The callback fires once, after the last node, with whether any click landed.
     */
    public void findAndClickNode(String srcText, int x, int y, int index, String srcViewId, final DataCallback callback) {
        try {
            if (!AccessibilityUtils.isEmpty(srcViewId)) {
                srcText = null;
            }
            AccessibilityNodeInfo root = getRootNode(null);
            if (AccessibilityUtils.isEmpty(srcText) && x >= 0 && y >= 0) {
                clickAt(root, x, y, srcViewId, callback);
                return;
            } else if (root == null) {
                LogUtils.debug("EEE", "null root node");
                callback.onData(null, false);
                return;
            } else {
                List<AccessibilityNodeInfo> foundNodes = null;
                if (!AccessibilityUtils.isEmpty(srcText)) {
                    foundNodes = findNodesByText(root, srcText);
                } else {
                    foundNodes = findNodesByViewId(root, srcViewId);
                }
                // Reached only when both are set, which cannot happen after the text was cleared
                // above. The search result is then kept as found.
                if (foundNodes != null && !AccessibilityUtils.isEmpty(srcText) && !AccessibilityUtils.isEmpty(srcViewId)) {
                    List<AccessibilityNodeInfo> viewIdFoundNodes = new ArrayList<>();
                    for (int i = 0; i < foundNodes.size(); i++) {
                        if (srcViewId.equalsIgnoreCase(foundNodes.get(i).getViewIdResourceName())) {
                            viewIdFoundNodes.add(foundNodes.get(i));
                        }
                    }
                    foundNodes.clear();
                    foundNodes.addAll(viewIdFoundNodes);
                }
                LogUtils.debug("EEE", "find node of text:" + srcText + ", viewId:" + srcViewId + ", size:" + (foundNodes == null ? 0 : foundNodes.size()) + ", rootPkg:" + root.getPackageName());
                if (foundNodes != null && foundNodes.size() != 0) {
                    final Rect nodeRect = new Rect();
                    // An index past the end picks the last match.
                    if (index >= foundNodes.size()) {
                        index = foundNodes.size() - 1;
                    }
                    List<AccessibilityNodeInfo> foundNodes1 = null;
                    if (x >= 0 && y >= 0) {
                        foundNodes1 = new ArrayList<>();
                        for (int i = 0; i < foundNodes.size(); i++) {
                            foundNodes.get(i).getBoundsInScreen(nodeRect);
                            if (nodeRect.contains(x, y)) {
                                foundNodes1.add(foundNodes.get(i));
                            }
                        }
                    } else if (index >= 0) {
                        foundNodes1 = new ArrayList<>();
                        foundNodes1.add(foundNodes.get(index));
                    }
                    if (foundNodes1 == null || foundNodes1.size() == 0) {
                        foundNodes1 = foundNodes;
                    }
                    // among overlapping nodes keep only one, preferring a clickable one
                    if (foundNodes1.size() > 1) {
                        Rect nodeRect1 = new Rect();
                        for (int i = 0; i < foundNodes1.size(); i++) {
                            AccessibilityNodeInfo first = foundNodes1.get(i);
                            if (first != null) {
                                first.getBoundsInScreen(nodeRect);
                                boolean firstClickable = first.isClickable();
                                for (int j = i + 1; j < foundNodes1.size(); j++) {
                                    AccessibilityNodeInfo second = foundNodes1.get(j);
                                    if (second != null) {
                                        second.getBoundsInScreen(nodeRect1);
                                        if (nodeRect.intersect(nodeRect1)) {
                                            if (!firstClickable && second.isClickable()) {
                                                foundNodes1.set(i, null);
                                                AccessibilityUtils.recycle(first);
                                                i--;
                                                break;
                                            }
                                            foundNodes1.set(j, null);
                                            AccessibilityUtils.recycle(second);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    final int[] cnt = {0};
                    final int[] clickPoints = new int[4];
                    final boolean[] result = {false};
                    final List<AccessibilityNodeInfo> clickNodes = foundNodes1;
                    final List<AccessibilityNodeInfo> finalFoundNodes = foundNodes;
                    Runnable clickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            int delay = 0;
                            // Recycles every found node, including ones already dropped during
                            // deduplication.
                            if (cnt[0] >= clickNodes.size()) {
                                for (int i = 0; i < finalFoundNodes.size(); i++) {
                                    AccessibilityUtils.recycle(finalFoundNodes.get(i));
                                }
                                callback.onData(null, Boolean.valueOf(result[0]));
                                return;
                            }
                            AccessibilityNodeInfo node = clickNodes.get(cnt[0]);
                            cnt[0]++;
                            if (node == null) {
                                // A node removed during deduplication is skipped without delay.
                                App.mainHandler.post(this);
                            } else if (node.isClickable()) {
                                LogUtils.debug("EEE", "   node is clickable");
                                node.performAction(16);
                                result[0] = true;
                                App.mainHandler.postDelayed(this, 100L);
                            } else if (FooAccessibilityService.this instanceof FooAccessibilityServiceAdv) {
                                LogUtils.debug("EEE", "   node is notClickable, simulate it");
                                node.getBoundsInScreen(nodeRect);
                                clickPoints[0] = nodeRect.left + (nodeRect.width() / 2);
                                clickPoints[1] = nodeRect.top + (nodeRect.height() / 2);
                                clickPoints[2] = nodeRect.left + (nodeRect.width() / 2);
                                clickPoints[3] = nodeRect.top + (nodeRect.height() / 2);
                                final Runnable self = this;
                                FooAccessibilityService.dispatchGesture(clickPoints, 100L, false, new DataCallback() {
                                    @Override
                                    public void onData(Object t, Object s) {
                                        LogUtils.debug("EEE", "   executeGesture result:" + t);
                                        if ((Boolean) t) {
                                            result[0] = true;
                                        }
                                        App.mainHandler.postDelayed(self, 100L);
                                    }
                                });
                            } else {
                                try {
                                    AccessibilityNodeInfo parent = node.getParent();
                                    if (parent.isClickable()) {
                                        parent.performAction(16);
                                        result[0] = true;
                                        delay = 100;
                                    }
                                    AccessibilityUtils.recycle(parent);
                                } catch (Exception e) {
                                }
                                App.mainHandler.postDelayed(this, delay);
                            }
                        }
                    };
                    App.mainHandler.post(clickRunnable);
                    return;
                }
                callback.onData(null, false);
                return;
            }
        } catch (Exception e) {
            LogUtils.error("EEE", "exception", e);
            callback.onData(null, false);
        }
    }

    boolean clickButtonByLabelFromKeyword(AccessibilityNodeInfo root, String keyword, String buttonClass) {
        boolean clicked = false;
        if (root != null) {
            // Only the last match of buttonClass is kept.
            LogUtils.debug("EEE", "find click button by: " + keyword);
            List<AccessibilityNodeInfo> buttons = root.findAccessibilityNodeInfosByText(keyword);
            AccessibilityNodeInfo node = null;
            Iterator<AccessibilityNodeInfo> it = buttons.iterator();
            while (it.hasNext()) {
                AccessibilityNodeInfo candidate = it.next();
                LogUtils.debug("EEE", "   find node class:" + candidate.getClassName());
                if (buttonClass.equals(candidate.getClassName())) {
                    AccessibilityUtils.recycle(node);
                    node = candidate;
                } else {
                    AccessibilityUtils.recycle(candidate);
                }
            }
            if (node == null) {
                LogUtils.debug("EEE", "   click button not found");
            } else if (!node.isClickable()) {
                LogUtils.debug("EEE", "   click button not clickable");
            }
            // Nothing is clicked unless the kept button is clickable.
            if (node != null && node.isClickable()) {
                LogUtils.debug("EEE", "find Button:" + node.getText() + ", className:" + node.getClassName());
                node.performAction(16);
                clicked = true;
            }
            AccessibilityUtils.recycle(node);
        }
        return clicked;
    }

    public void markScreenCaptureTime() {
        // Auto-granting is on unless the setting is turned off.
        if (AppSettings.getInstance().getBoolean("auto_grant_screen_capture", true)) {
            this.screenCaptureTime = System.currentTimeMillis();
        }
    }

    /**
     * index counts edit fields in row order across all windows. Every stored node is recycled
     * before return, even on failure.
     */
    public void clickNodeInList(final String text, final int index, final boolean hideKeyboard, final DataCallback callback) {
        List<ScreenText> nodes = null;
        try {
            nodes = getInstance().getScreenTexts(true, true);
            if (nodes != null) {
                if (nodes.size() != 0) {
                    // sort top to bottom, then left to right within one row
                    Collections.sort(nodes, new Comparator<ScreenText>() {
                        int tolerance = DimenUtils.dp(10);

                        @Override
                        public int compare(ScreenText o1, ScreenText o2) {
                            int vdiff = o1.top - o2.top;
                            if (vdiff <= tolerance && vdiff >= -tolerance) {
                                return o1.left - o2.left;
                            }
                            return vdiff;
                        }
                    });
                    if (index >= nodes.size()) {
                        callback.onData(null, false);
                    } else {
                        // The node is stored only when getScreenTexts ran with withSrcNode, which
                        // is the case for the call above.
                        final AccessibilityNodeInfo editNode = nodes.get(index).node;
                        appendNodeText(editNode, text, false, new DataCallback() {
                            @Override
                            public void onData(Object t, Object s) {
                                if (hideKeyboard) {
                                    FooAccessibilityService.this.tapInputMethodCorner(editNode);
                                }
                                callback.onData(null, true);
                            }
                        });
                    }
                    if (nodes != null) {
                        for (ScreenText st : nodes) {
                            AccessibilityUtils.recycle(st.node);
                        }
                        return;
                    }
                    return;
                }
            }
            callback.onData(null, false);
            if (nodes != null) {
                for (ScreenText st : nodes) {
                    AccessibilityUtils.recycle(st.node);
                }
            }
        } catch (Exception e) {
            callback.onData(null, false);
            if (nodes != null) {
                for (ScreenText st : nodes) {
                    AccessibilityUtils.recycle(st.node);
                }
            }
        } catch (Throwable th) {
            if (nodes != null) {
                for (ScreenText st : nodes) {
                    AccessibilityUtils.recycle(st.node);
                }
            }
            throw th;
        }
    }

    public AccessibilityNodeInfo findClickableNodeAt(int x, int y, String pkg) {
        if (AccessibilityUtils.isEmpty(pkg)) {
            return null;
        }
        AccessibilityNodeInfo activeRoot = getRootNode(null);
        Rect nodeRect = new Rect();
        HashMap<Long, Boolean> importantNodeIds = new HashMap<>();
        ArrayList<NodeCandidate> result = new ArrayList<>();
        Stack<PathStep> paths = new Stack<>();
        if (activeRoot != null && pkg.equals(activeRoot.getPackageName())) {
            // Before API 24 importance can only be learned by gathering ids with not-important
            // views excluded. From 24 on, collectClickablePaths asks isImportantForAccessibility
            // directly and the map stays empty.
            if (SdkUtils.getSdkInt() < 24) {
                setIncludeNotImportantViews(false);
                collectImportantNodeIds(activeRoot, importantNodeIds, null);
                setIncludeNotImportantViews(true);
            }
            PathStep step = new PathStep();
            step.visible = true;
            step.bounds = new Rect();
            step.nodeId = getSourceNodeId(activeRoot);
            paths.push(step);
            try {
                collectClickablePaths(x, y, activeRoot, nodeRect, importantNodeIds, 1, paths, result);
            } catch (Throwable th) {
            }
            paths.clear();
            importantNodeIds.clear();
        }
        if (SdkUtils.getSdkInt() >= 21 && result.size() == 0) {
            List<AccessibilityWindowInfo> windows = getWindows();
            for (int i = 0; i < windows.size() && result.size() == 0; i++) {
                AccessibilityNodeInfo root = getRootNode(windows.get(i));
                if (root != null && pkg.equals(root.getPackageName()) && (activeRoot == null || root == null || activeRoot.hashCode() != root.hashCode())) {
                    if (SdkUtils.getSdkInt() < 24) {
                        setIncludeNotImportantViews(false);
                        collectImportantNodeIds(root, importantNodeIds, null);
                        setIncludeNotImportantViews(true);
                    }
                    PathStep step = new PathStep();
                    step.visible = true;
                    step.bounds = new Rect();
                    step.nodeId = getSourceNodeId(root);
                    paths.push(step);
                    try {
                        collectClickablePaths(x, y, root, nodeRect, importantNodeIds, 1, paths, result);
                    } catch (Throwable th) {
                    }
                    importantNodeIds.clear();
                    paths.clear();
                }
            }
        }
        if (result.size() == 0) {
            return null;
        }
        AccessibilityNodeInfo nearest = null;
        // A single candidate is returned without the obstruction check.
        if (result.size() == 1) {
            return result.get(0).node;
        }
        // Candidates are removed in collection order. The first one not obstructed by any
        // remaining candidate is returned and all others are recycled. If every candidate is
        // obstructed, the result is null even though result was not empty.
        while (result.size() > 0) {
            NodeCandidate curNc = result.remove(0);
            if (nearest != null || !isPathUnobstructed(curNc, result)) {
                AccessibilityUtils.recycle(curNc.node);
            } else {
                nearest = curNc.node;
            }
        }
        return nearest;
    }

    public void updateTextNodes(ScreenText srcText, boolean clickTarget, int index) {
        try {
            if (SdkUtils.getSdkInt() < 18) {
                return;
            }
            Rect nodeRect = new Rect();
            AccessibilityNodeInfo activeRoot = getRootNode(null);
            // The first edit field whose rectangle contains the target gets the text. At depth 1
            // (index == 1) any edit field qualifies.
            if (activeRoot == null || !clickMatchingText(activeRoot, srcText, nodeRect, clickTarget, false, index)) {
                if (SdkUtils.getSdkInt() >= 21) {
                    List<AccessibilityWindowInfo> windows = getWindows();
                    for (int i = 0; i < windows.size(); i++) {
                        AccessibilityNodeInfo root = getRootNode(windows.get(i));
                        if (root == null || activeRoot == null || root.hashCode() != activeRoot.hashCode()) {
                            if (clickMatchingText(root, srcText, nodeRect, clickTarget, false, index)) {
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 18 this returns an empty list. Roots equal to the active one by hash code are
     * skipped.
     */
    public List<ScreenText> getScreenTexts(boolean withSrcNode, boolean collectAll) {
        try {
            LinkedList<ScreenText> texts = new LinkedList<>();
            if (SdkUtils.getSdkInt() < 18) {
                return texts;
            }
            Rect nodeRect = new Rect();
            AccessibilityNodeInfo activeRoot = getRootNode(null);
            if (activeRoot != null) {
                collectTextNodes(activeRoot, texts, nodeRect, collectAll, withSrcNode);
            }
            if (SdkUtils.getSdkInt() >= 21) {
                List<AccessibilityWindowInfo> windows = getWindows();
                for (int i = 0; i < windows.size(); i++) {
                    windows.get(i).getBoundsInScreen(nodeRect);
                    AccessibilityNodeInfo root = getRootNode(windows.get(i));
                    if (root == null || activeRoot == null || root.hashCode() != activeRoot.hashCode()) {
                        collectTextNodes(root, texts, nodeRect, collectAll, withSrcNode);
                    }
                }
            }
            LogUtils.debug("EEE", "find edit text node: " + texts.size());
            return texts;
        } catch (Throwable th) {
            LogUtils.error("EEE", "find input editText exception", th);
            return null;
        }
    }

    /**
     * True only when a window with this id is currently listed.
     */
    @TargetApi(21)
    public boolean isWindowIdActive(int winId) {
        try {
            List<AccessibilityWindowInfo> awList = getWindows();
            if (awList != null) {
                for (AccessibilityWindowInfo aw : awList) {
                    if (winId == aw.getId()) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Prefers a window of type 2 (TYPE_INPUT_METHOD). Otherwise it takes a window whose height is
     * within 10 dp of the reported keyboard height, but only if that height is over 80 px.
     */
    AccessibilityWindowInfo findInputMethodWindow(Rect windowRect) {
        try {
            if (SdkUtils.getSdkInt() < 21) {
                return null;
            }
            AccessibilityWindowInfo largeWindow = null;
            int inputHeight = getInputMethodHeight();
            List<AccessibilityWindowInfo> windows = getWindows();
            if (windows == null) {
                return null;
            }
            for (AccessibilityWindowInfo aw : windows) {
                if (aw.isActive()) {
                    aw.getBoundsInScreen(windowRect);
                }
                Rect awRect = new Rect();
                aw.getBoundsInScreen(awRect);
                if (inputHeight > 80 && Math.abs(inputHeight - awRect.height()) < DimenUtils.dp(10)) {
                    largeWindow = aw;
                }
                if (aw.getType() == 2) {
                    return aw;
                }
            }
            return largeWindow;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Packages that were in front move to background. Those that still own a window are moved back
     * to front. A package that was not in front before is never added here.
     */
    public void updateForegroundPackages(List<String> updateNewFront, List<String> updateBackground) {
        try {
            updateBackground.clear();
            updateBackground.addAll(updateNewFront);
            updateNewFront.clear();
            if (SdkUtils.getSdkInt() < 21) {
                return;
            }
            List<AccessibilityWindowInfo> awList = getWindows();
            for (int i = 0; awList != null && i < awList.size(); i++) {
                AccessibilityWindowInfo aw = awList.get(i);
                if (aw != null) {
                    AccessibilityNodeInfo root = getRootNode(aw);
                    if (root != null) {
                        String pkgName = root.getPackageName().toString();
                        if (updateBackground.remove(pkgName)) {
                            updateNewFront.add(pkgName);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void forceStopPackages(final List<String> packages, final DataCallback callback) {
        // A new batch may start only from idle (0) or after an abort (4). States 1 to 3 mean
        // another batch is still running. The callback still fires on refusal.
        if (!prepareForceStopTarget() || (this.forceStopState != 0 && this.forceStopState != 4)) {
            LogUtils.debug("EEE", "prepare failed");
            if (callback != null) {
                callback.onData(null, null);
                // Refused batches still call back so the caller is not left waiting.
                return;
            }
            return;
        }
        this.forceStopState = 0;
        new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < packages.size(); i++) {
                        FooAccessibilityService.this.forceStopState = 1;
                        try {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            // 8388608 is FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS. The details pages
                            // opened here do not pile up in the recents list.
                            intent.addFlags(8388608);
                            intent.setClassName(FooAccessibilityService.this.settingsPackage, FooAccessibilityService.this.settingsClassName);
                            intent.setData(Uri.fromParts("package", packages.get(i), null));
                            AccessibilityUtils.startActivitySafely(FooAccessibilityService.this, intent);
                        } catch (Exception e) {
                            continue;
                        }
                        // wait for the event handler to finish this package
                        synchronized (FooAccessibilityService.this.stateLock) {
                            try {
                                // The event handler calls notify when it finishes or fails a
                                // package. After 10 s the loop moves on regardless, keeping
                                // whatever state was reached.
                                FooAccessibilityService.this.stateLock.wait(10000L);
                            } catch (Exception e) {
                            }
                        }
                        // State 4 means an unexpected screen or a missing button. The remaining
                        // packages are skipped instead of opening more settings pages blindly.
                        if (FooAccessibilityService.this.forceStopState == 4) {
                            break;
                        }
                        AccessibilityUtils.sleep(200);
                    }
                } catch (Throwable th) {
                }
                // Always resets to idle, even after an exception, so a later call can start.
                FooAccessibilityService.this.forceStopState = 0;
                if (callback != null) {
                    callback.onData(null, null);
                }
            }
        }.start();
    }

    /**
     * The active window counts only if it is wider than 1/4 and taller than 1/5 of the given
     * screen size. For 1080x2400 that means over 270 px and over 480 px.
     */
    public String getLargeWindowPackage(int screenWidth, int screenHeight, Rect windowRect) {
        try {
            AccessibilityNodeInfo activeRoot = getRootNode(null);
            if (activeRoot == null) {
                return null;
            }
            activeRoot.getBoundsInScreen(windowRect);
            if (windowRect.width() > screenWidth / 4 && windowRect.height() > screenHeight / 5) {
                return activeRoot.getPackageName().toString();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Ready means some instance exists and the keyboard height getter was found.
     */
    public boolean isServiceReady() {
        return (FooAccessibilityServiceAdv.getInstance() != null || instance != null) && this.inputMethodHeightMethod != null;
    }

    /**
     * Returns -1 when not ready or when reflection fails.
     */
    public int getInputMethodHeight() {
        try {
            if (isServiceReady()) {
                return ((Integer) this.inputMethodHeightMethod.invoke(this.inputMethodManager, new Object[0])).intValue();
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns 0 when the hidden field is unavailable. Id comparisons then treat all nodes alike.
     */
    public long getSourceNodeId(AccessibilityNodeInfo node) {
        try {
            if (this.sourceNodeIdField == null) {
                return 0L;
            }
            return ((Long) this.sourceNodeIdField.get(node)).longValue();
        } catch (Exception e) {
            return 0L;
        }
    }

    public List<ScreenNode> getVisibleNodeBounds(int targetX, int targetY) {
        try {
            List<ScreenNode> screenNodes = new ArrayList<>();
            if (SdkUtils.getSdkInt() >= 21) {
                List<AccessibilityWindowInfo> aws = getWindows();
                for (int i = 0; i < aws.size(); i++) {
                    AccessibilityWindowInfo aw = aws.get(i);
                    if (aw != null) {
                        AccessibilityNodeInfo root = getRootNode(aw);
                        if (root != null) {
                            collectNodesWithViewId(root, screenNodes, targetX, targetY);
                        }
                    }
                }
            }
            return screenNodes;
        } catch (Exception e) {
            LogUtils.error("EEE", "getScreenId exception", e);
            return null;
        }
    }

    /**
     * Clears nodeCache first, so tags from a previous scan stop working.
     */
    public List<ScreenText> getScreenTexts(boolean post, List<ScreenText> editNodes, List<ScreenText> imageNodes) {
        SparseArray<HashMap<Long, Boolean>> nodeMap;
        clearNodeCache(false);
        try {
            pictureDescription = ResourceHelper.getString(com.galnono.android.galnono.fvfile.R.string.picture_plugin_name);
            this.wechatLongClickMode = false;
            AccessibilityNodeInfo activeRoot = getRootNode(null);
            boolean[] hasAvatarImage = null;
            if (activeRoot == null || this.sourceNodeIdField == null) {
                nodeMap = null;
            } else {
                nodeMap = new SparseArray<>();
                // The sequence here matters. Ids are collected with not-important views excluded,
                // so importantNodeIds ends up holding exactly the ids of important nodes.
                // collectVisibleNodes then walks the full tree and uses membership in this map to
                // decide isInList. If the flag were on during collection, every node would be
                // counted as important.
                setIncludeNotImportantViews(false);
                HashMap<Long, Boolean> importantNodeIds = new HashMap<>();
                nodeMap.put(activeRoot.getWindowId(), importantNodeIds);
                LogUtils.debug("EEE", "activeRootPkg:" + activeRoot.getPackageName());
                // Avatar detection runs only in the package matched here. A found avatar turns on
                // long-click mode, and the scan also keeps skippedNodes.
                if ("com.tencent.mm".equals(activeRoot.getPackageName())) {
                    hasAvatarImage = new boolean[]{false};
                }
                collectImportantNodeIds(activeRoot, importantNodeIds, hasAvatarImage);
                if (SdkUtils.getSdkInt() >= 21) {
                    List<AccessibilityWindowInfo> awList = getWindows();
                    if (awList != null && awList.size() > 0) {
                        for (int i = 0; i < awList.size(); i++) {
                            AccessibilityWindowInfo aw = awList.get(i);
                            // The active window's ids were gathered above, so it is not read
                            // twice.
                            if (aw != null && aw.getId() != activeRoot.getWindowId()) {
                                importantNodeIds = new HashMap<>();
                                nodeMap.put(aw.getId(), importantNodeIds);
                                collectImportantNodeIds(getRootNode(aw), importantNodeIds, hasAvatarImage);
                            }
                        }
                    }
                }
                // Also false when avatar checking did not run.
                this.wechatLongClickMode = hasAvatarImage != null && hasAvatarImage[0];
                // Long-click mode is turned off when the screen is 1920 px wide or more.
                if (this.wechatLongClickMode && GalnoNoService.getService() != null && GalnoNoService.getService().getMaxWidth() >= 1920) {
                    this.wechatLongClickMode = false;
                }
                // In long-click mode the flag stays off, so the visible walk below sees only
                // important nodes. The finally block turns it off again in every case.
                if (!this.wechatLongClickMode) {
                    setIncludeNotImportantViews(true);
                }
            }
            LinkedList<ScreenText> outputNodes = new LinkedList<>();
            ArrayList<ScreenText> outputWebNodes = post ? new ArrayList<ScreenText>() : null;
            Rect nodeRect = new Rect();
            int[] activePhase = new int[1];
            ArrayList<ScreenText> skippedNodes = null;
            AccessibilityNodeInfo activeRoot2 = getRootNode(null);
            // skippedNodes is collected unless avatar checking ran and found nothing. In that
            // package, hidden text therefore counts only on chat-like screens.
            if (hasAvatarImage == null || hasAvatarImage[0]) {
                skippedNodes = new ArrayList<>();
            }
            if (activeRoot2 != null) {
                activePhase[0] = -1;
                activeRoot2.getBoundsInScreen(nodeRect);
                HashMap<Long, Boolean> importantNodeIds = nodeMap == null ? null : nodeMap.get(activeRoot2.getWindowId());
                collectVisibleNodes(activeRoot2, outputNodes, outputWebNodes, nodeRect, activePhase, 1, importantNodeIds, skippedNodes, editNodes, imageNodes, false, false);
                if (outputWebNodes != null) {
                    ArrayList<ScreenText> dedupedNodes = dedupNodesByText(outputWebNodes);
                    if (dedupedNodes != null) {
                        // Web texts are merged back into the main list after deduplication. phase
                        // is reset per window, so the position comes from that window's first web
                        // text.
                        int insertIndex = outputNodes.size() - activePhase[0];
                        for (int i = 0; i < dedupedNodes.size(); i++) {
                            outputNodes.add(insertIndex + i, dedupedNodes.get(i));
                        }
                    }
                    outputWebNodes.clear();
                }
            }
            if (SdkUtils.getSdkInt() >= 21) {
                List<AccessibilityWindowInfo> windows = getWindows();
                for (int i = 0; i < windows.size(); i++) {
                    AccessibilityWindowInfo aw = windows.get(i);
                    if (aw != null) {
                        AccessibilityNodeInfo root = getRootNode(aw);
                        // Roots equal to the active one by hash code are skipped.
                        if (root != null && (activeRoot2 == null || root.hashCode() != activeRoot2.hashCode())) {
                            activePhase[0] = -1;
                            collectVisibleNodes(root, outputNodes, outputWebNodes, nodeRect, activePhase, 1, nodeMap == null ? null : nodeMap.get(aw.getId()), skippedNodes, editNodes, imageNodes, false, false);
                            aw.getBoundsInScreen(nodeRect);
                            if (outputWebNodes != null) {
                                ArrayList<ScreenText> dedupedNodes = dedupNodesByText(outputWebNodes);
                                if (dedupedNodes != null) {
                                    int insertIndex = outputNodes.size() - activePhase[0];
                                    for (int j = 0; j < dedupedNodes.size(); j++) {
                                        outputNodes.add(insertIndex + j, dedupedNodes.get(j));
                                    }
                                }
                                outputWebNodes.clear();
                            }
                        }
                    }
                }
            }
            // keep a skipped node only if the collected nodes cover less than a quarter of it
            if (skippedNodes != null) {
                for (ScreenText st : skippedNodes) {
                    int area = st.getArea();
                    // For example, with an area of 1000 the limit is 750. Once the collected nodes
                    // overlap it by more than 250, the skipped node is treated as covered and left
                    // out.
                    int normalArea = (int) (area * 0.75f);
                    boolean covered = false;
                    for (ScreenText other : outputNodes) {
                        area -= st.overlapArea(other);
                        if (area < normalArea) {
                            covered = true;
                            break;
                        }
                    }
                    if (!covered) {
                        outputNodes.add(st);
                    }
                }
            }
            if (imageNodes != null && imageNodes.size() > 0) {
                // The image list is replaced in place by its deduplicated copy.
                ArrayList<ScreenText> tmpNodes = dedupContainedNodes(imageNodes);
                imageNodes.clear();
                imageNodes.addAll(tmpNodes);
            }
            return dedupContainedNodes(outputNodes);
        } catch (Exception e) {
            LogUtils.error("EEE", "getText exception", e);
            return null;
        } finally {
            // Leaves not-important views excluded after each call, even on exceptions, so event
            // handling sees the reduced tree. It also clears wechatLongClickMode so the mode never
            // outlives one scan.
            setIncludeNotImportantViews(false);
            this.wechatLongClickMode = false;
        }
    }

    /**
     * Flips FLAG_INCLUDE_NOT_IMPORTANT_VIEWS (value 2) in the service info.
     * With it off, traversals see only nodes the framework marks as important. With
     * it on, they see every node. It writes setServiceInfo only when the bit really changes, which
     * avoids a reconfiguration on every call.
     */
    public void setIncludeNotImportantViews(boolean on) {
        int flags;
        AccessibilityServiceInfo info = getServiceInfo();
        if (info == null) {
            return;
        }
        if (!on) {
            if ((info.flags & 2) == 0) {
                return;
            }
            flags = info.flags & -3;
        } else if ((info.flags & 2) != 0) {
            return;
        } else {
            flags = info.flags | 2;
        }
        info.flags = flags;
        setServiceInfo(info);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // The subclass always handles events. The base service handles them only when no subclass
        // instance is running or it has no instance set, so events are not processed twice when
        // both are connected.
        if (this instanceof FooAccessibilityServiceAdv) {
            dispatchAccessibilityEvent(event);
        } else if (instance == null || FooAccessibilityServiceAdv.getInstance() == null) {
            dispatchAccessibilityEvent(event);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!(this instanceof FooAccessibilityServiceAdv)) {
            instance = this;
            this.serviceHash = hashCode();
        }
        if (GalnoNoService.getService() != null) {
            sendBroadcast(new FooBroadcast("com.galnono.android.intent.PERMISSION_WINDOW_HIDDEN"));
        }
        if (AppSettings.getInstance().shouldShowPermissionPrompt()) {
            PermissionSettingsActivity.launch(this, false, false, false, true);
        }
        this.packageManager = getPackageManager();
        this.overlayVisible = false;
        AppSettings.getInstance().putLong("perms_remember_ts", 0L);
        if (GalnoNoService.getService() != null) {
            mainWindowHelper = GalnoNoService.getService().windowHelper;
        }
        try {
            // mSourceNodeId is a hidden field. When it is missing, sourceNodeIdField stays null:
            // getSourceNodeId then returns 0 and getScreenTexts skips the importance map.
            this.sourceNodeIdField = AccessibilityNodeInfo.class.getDeclaredField("mSourceNodeId");
            this.sourceNodeIdField.setAccessible(true);
        } catch (Exception e) {
        }
        try {
            Method[] methods = InputMethodManager.class.getDeclaredMethods();
            int i = 0;
            while (true) {
                if (i < methods.length) {
                    // The height getter is looked up by name among declared methods. When absent,
                    // isServiceReady is false and getInputMethodHeight returns -1.
                    if (!methods[i].getName().equalsIgnoreCase("getInputMethodWindowVisibleHeight")) {
                        i++;
                    } else {
                        this.inputMethodHeightMethod = methods[i];
                        this.inputMethodHeightMethod.setAccessible(true);
                        break;
                    }
                } else {
                    break;
                }
            }
            if (this.inputMethodHeightMethod != null) {
                this.inputMethodManager = (InputMethodManager) App.context.getSystemService("input_method");
            }
        } catch (Exception e) {
        }
        // Shortly after a retry (within 5 minutes, 300000 ms), the settings screen is backed out
        // of twice after 300 ms. lastRetryTime is reset so this happens once per retry.
        lastRetryTime = Math.max(AppSettings.getInstance().getLong("last_r_a_t", 0L), lastRetryTime);
        // 300000 ms is five minutes.
        if (Math.abs(System.currentTimeMillis() - lastRetryTime) < 300000) {
            lastRetryTime = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AccessibilityUtils.sleep(300);
                        Point point = GalnoNoService.getScreenSize(App.context);
                        // leave the settings app if it is in front
                        if ("com.android.settings".equals(FooAccessibilityService.this.getLargeWindowPackage(point.x, point.y, new Rect()))) {
                            FooAccessibilityService.this.performBack();
                            AccessibilityUtils.sleep(400);
                            FooAccessibilityService.this.performBack();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
            if (GuideHelper.shouldShow(App.context) || DeviceUtils.isLockScreenMode()) {
                final int flag = AppSettings.getInstance().getInt("guide_pms_flag", 0);
                // The bit is set only after the accessibility service is confirmed enabled, 1.5 s
                // later. Until then the guide may show on each creation.
                if ((268435456 & flag) == 0) {
                    App.delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PermissionHelper.isAccessibilityEnabled(App.context)) {
                                AppSettings.getInstance().putInt("guide_pms_flag", flag | 268435456);
                                if (DeviceUtils.isGuideRequired()) {
                                    new LockGuideDialog(App.context, App.topActivity).show();
                                } else if (DeviceUtils.isLockScreenMode()) {
                                    Intent intent = new Intent(FooAccessibilityService.this.getApplication(), PermissionDialogActivity.class);
                                    intent.putExtra("lock_dialog", true);
                                    AccessibilityUtils.startActivitySafely(FooAccessibilityService.this.getApplication(), intent);
                                } else {
                                    BaseDialog dlg = new PermissionGuideDialog(App.context, App.topActivity, true);
                                    dlg.setEnableOutsideDismiss(false);
                                    dlg.setCancelable(false);
                                    dlg.show();
                                }
                            }
                        }
                    }, 1500);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.debug("EEE", "Accessibility onDestory");
        super.onDestroy();
        // Clears the shared instance only if it still points at this object. serviceHash is set
        // only in the base class, so a subclass never clears it.
        if (instance != null && this.serviceHash == instance.hashCode()) {
            instance = null;
        }
        this.packageManager = null;
        this.overlayVisible = false;
        // Shuts down the floating service state only when neither service is left.
        if (instance == null && FooAccessibilityServiceAdv.getInstance() == null) {
            mainWindowHelper = null;
            if (!(GalnoNoService.getService() == null || GalnoNoService.getService().screenInfo == null)) {
                GalnoNoService.getService().running = false;
                GalnoNoService.getService().updateState(false, true);
                GalnoNoService.getService().cleanupTask.run();
            }
        }
        synchronized (FooAccessibilityService.class) {
            for (ServiceListener serviceListener : serviceListeners) {
                serviceListener.onDisconnected(this);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        LogUtils.debug("EEE", "key action:" + event.getAction() + ", keyCode:" + event.getKeyCode());
        return super.onKeyEvent(event);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        synchronized (FooAccessibilityService.class) {
            for (ServiceListener serviceListener : serviceListeners) {
                serviceListener.onConnected(this);
            }
        }
    }

    /**
     * The same listener object is added only once.
     */
    public synchronized void addWindowListener(WindowEventListener listener) {
        if (this.windowListeners != null) {
            for (int i = 0; i < this.windowListeners.size(); i++) {
                if (listener == this.windowListeners.get(i)) {
                    return;
                }
            }
            this.windowListeners.add(listener);
        }
    }

    /**
     * Waits up to maxWait ms, in 100 ms steps, for findingButton to be cleared by other code. For
     * example, 1000 gives 10 checks. A value under 100 does not wait at all and returns false.
     */
    public boolean waitForGestureDone(int maxWait) {
        this.findingButton = true;
        // maxWait / 100 sets the number of polls.
        for (int totalTime = 0; totalTime < maxWait / 100 && this.findingButton; totalTime++) {
            AccessibilityUtils.sleep(100);
        }
        boolean ret = !this.findingButton;
        this.findingButton = false;
        return ret;
    }

    class NodeCandidate {
        AccessibilityNodeInfo node;
        ArrayList<PathStep> path;
    }

    class PathStep {
        boolean visible;
        Rect bounds;
        long nodeId;
    }

    /**
     * True when a system window (type 3) from systemui or the other listed package spans the
     * screen height, within 100 px.
     */
    public boolean hasSystemUiBar(int screenW, int screenH) {
        try {
            Rect tmpRect = new Rect();
            ArrayList<AccessibilityNodeInfo> patterns = new ArrayList<>();
            if (SdkUtils.getSdkInt() >= 21) {
                List<AccessibilityWindowInfo> windows = getWindows();
                for (int i = 0; i < windows.size(); i++) {
                    AccessibilityWindowInfo aw = windows.get(i);
                    if (aw.getType() == 3) {
                        AccessibilityNodeInfo root = getRootNode(aw);
                        if (root != null && (root.getPackageName().equals("com.android.systemui") || root.getPackageName().equals("com.samsung.android.app.cocktailbarservice"))) {
                            root.getBoundsInScreen(tmpRect);
                            if (tmpRect.height() >= screenH - 100) {
                                patterns.add(root);
                            }
                        }
                    }
                }
            } else {
                AccessibilityNodeInfo root = getRootNode(null);
                if (root != null && (root.getPackageName().equals("com.android.systemui") || root.getPackageName().equals("com.samsung.android.app.cocktailbarservice"))) {
                    root.getBoundsInScreen(tmpRect);
                    if (tmpRect.height() >= screenH - 100) {
                        patterns.add(root);
                    }
                }
            }
            if (patterns.size() > 0) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }
}
