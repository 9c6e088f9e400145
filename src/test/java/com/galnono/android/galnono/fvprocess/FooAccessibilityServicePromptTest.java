package com.galnono.android.galnono.fvprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnono.android.AppSettings;
import com.galnono.android.galnono.guide.PermissionSettingsActivity;
import com.galnono.android.gesture.circleReco.CircleRecoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The service answering system screens: Settings' force-stop pages, the capture prompt, the guide on start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNodeSearch.class)
public class FooAccessibilityServicePromptTest {
    private static final String SETTINGS = "com.android.settings";
    private static final String DETAILS = "com.android.settings.applications.InstalledAppDetailsTop";
    private static final List<Integer> CLICKED = List.of(AccessibilityNodeInfo.ACTION_CLICK);

    /** The service beside a Settings app whose "force_stop" label reads "Force stop". */
    public static class WithSettingsApp extends FooAccessibilityService {
        @Override
        public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
            if (!SETTINGS.equals(packageName)) {
                return super.createPackageContext(packageName, flags);
            }
            Resources own = getResources();
            Resources settings = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
                @Override
                public int getIdentifier(String name, String type, String pkg) {
                    return "force_stop".equals(name) && "string".equals(type) && SETTINGS.equals(pkg) ? 0x7f990001 : 0;
                }

                @Override
                public String getString(int id) {
                    return id == 0x7f990001 ? "Force stop" : super.getString(id);
                }
            };
            return new ContextWrapper(this) {
                @Override
                public Resources getResources() {
                    return settings;
                }
            };
        }
    }

    private FooAccessibilityService service;

    @After
    public void tearDown() {
        CircleRecoManager.getInstance().stop();
        AppSettings.getInstance().putLong("last_r_a_t", 0L);
        AppSettings.getInstance().putInt("guide_pms_flag", 0);
    }

    private static AccessibilityNodeInfo node(String cls, String text) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setClassName(cls);
        n.setText(text);
        n.setClickable(!TextView.class.getName().equals(cls));
        n.setEnabled(true);
        return n;
    }

    private static void seal(AccessibilityNodeInfo n) {
        ReflectionHelpers.callInstanceMethod(n, "setSealed", ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /** A window's root over the nodes, sealed as the system hands them out. */
    private static AccessibilityNodeInfo window(AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(root).addChild(child);
            seal(child);
        }
        seal(root);
        return root;
    }

    private void showWindow(String pkg, String cls, AccessibilityNodeInfo root) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(cls);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        service.onAccessibilityEvent(event);
    }

    private Intent nextStartedActivity() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Intent started = shadowOf(service).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }

    /** The details page with its force-stop button, the confirm dialog, then the page again. */
    private void forceStopOnSettings(String pkg) throws InterruptedException {
        Intent page = nextStartedActivity();
        assertEquals(DETAILS, page.getComponent().getClassName());
        assertEquals(Uri.fromParts("package", pkg, null), page.getData());
        AccessibilityNodeInfo stop = node(Button.class.getName(), "Force stop");
        AccessibilityNodeInfo details = window(node(TextView.class.getName(), pkg), stop);
        showWindow(SETTINGS, DETAILS, details);
        AccessibilityNodeInfo ok = node(Button.class.getName(), "OK");
        showWindow(SETTINGS, "android.app.AlertDialog",
                window(node(TextView.class.getName(), "Force stop?"), node(Button.class.getName(), "Cancel"), ok));
        showWindow(SETTINGS, DETAILS, details);
        assertEquals(CLICKED, shadowOf(stop).getPerformedActions());
        assertEquals(CLICKED, shadowOf(ok).getPerformedActions());
    }

    @Test
    public void forceStopsEachAppThroughTheSettingsPages() throws Exception {
        service = Robolectric.setupService(WithSettingsApp.class);
        shadowOf(service).setWindows(new ArrayList<>());
        // Settings opens app details through an alias of its details activity
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = SETTINGS;
        resolve.activityInfo.name = "com.android.settings.applications.InstalledAppDetails";
        resolve.activityInfo.targetActivity = DETAILS;
        shadowOf(service.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", service.getPackageName(), null)), resolve);
        CountDownLatch done = new CountDownLatch(1);
        service.forceStopPackages(List.of("com.example.one", "com.example.two"), (status, data) -> done.countDown());
        forceStopOnSettings("com.example.one");
        forceStopOnSettings("com.example.two");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // each page is left with back once its app is stopped
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void acceptsTheScreenCapturePromptOncePerMark() {
        service = Robolectric.setupService(FooAccessibilityService.class);
        shadowOf(service).setWindows(new ArrayList<>());
        CircleRecoManager.getInstance().start();
        service.markScreenCaptureTime();
        AccessibilityNodeInfo remember = node(CheckBox.class.getName(), "Don't show again");
        AccessibilityNodeInfo start = node(Button.class.getName(), "Start now");
        AccessibilityNodeInfo prompt = window(node(TextView.class.getName(), "Start recording or casting?"), remember,
                node(Button.class.getName(), "Cancel"), start);
        showWindow("com.android.systemui", "com.android.systemui.media.MediaProjectionPermissionActivity", prompt);
        assertEquals(CLICKED, shadowOf(remember).getPerformedActions());
        assertEquals(CLICKED, shadowOf(start).getPerformedActions());
        // a second prompt is left to the user until the next mark
        showWindow("com.android.systemui", "com.android.systemui.media.MediaProjectionPermissionActivity", prompt);
        assertEquals(CLICKED, shadowOf(start).getPerformedActions());
    }

    @Test
    public void showsThePermissionGuideOnStartAfterARetry() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, FooAccessibilityService.class).flattenToString());
        AppSettings.getInstance().putLong("perms_remember_ts", 1L);
        AppSettings.getInstance().putLong("last_r_a_t", System.currentTimeMillis());
        service = Robolectric.setupService(FooAccessibilityService.class);
        shadowOf(service).setWindows(new ArrayList<>());
        assertEquals(PermissionSettingsActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue((AppSettings.getInstance().getInt("guide_pms_flag", 0) & 0x10000000) != 0);
    }
}
