package com.galnono.android.galnono.fvprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityWindowInfo;
import android.view.accessibility.AccessibilityNodeInfo;

import com.galnono.android.App;
import com.galnono.android.ScreenText;
import com.galnono.android.StartScreen;
import com.galnono.android.ui.node.ViewNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callback.ServiceListener;

@RunWith(RobolectricTestRunner.class)
public class FooAccessibilityServiceTest {
    private FooAccessibilityService service;
    private AccessibilityNodeInfo root;

    private AccessibilityNodeInfo node(String cls, String text, Rect bounds, boolean clickable) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setClassName(cls);
        n.setPackageName("com.example.app");
        n.setText(text);
        n.setBoundsInScreen(bounds);
        n.setVisibleToUser(true);
        n.setImportantForAccessibility(true);
        n.setClickable(clickable);
        n.setEnabled(true);
        return n;
    }

    /** Nodes handed to a service by the system are sealed; only sealed nodes take actions. */
    private static void seal(AccessibilityNodeInfo n) {
        ReflectionHelpers.callInstanceMethod(n, "setSealed", ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /** Puts the children under a full-screen root and makes it the active window's root. */
    private void show(AccessibilityNodeInfo... children) {
        root = node("android.widget.FrameLayout", null, new Rect(0, 0, 1080, 1920), false);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(root).addChild(child);
            seal(child);
        }
        seal(root);
        shadowOf(service).setRootInActiveWindow(root);
    }

    /** A screen of the app in front: a title, a row of text and an OK button below it. */
    @Before
    public void setUp() {
        service = Robolectric.setupService(FooAccessibilityService.class);
        show(node("android.widget.TextView", "Inbox", new Rect(40, 100, 400, 160), false),
                node("android.widget.TextView", "Hello there", new Rect(40, 300, 600, 360), false),
                node("android.widget.Button", "OK", new Rect(800, 1700, 1000, 1800), true));
        shadowOf(service).setWindows(new ArrayList<>());
    }

    @After
    public void tearDown() {
        FooAccessibilityService.setMainCallback(null);
        FooAccessibilityService.mainWindowHelper = null;
        FooAccessibilityService.resetGestureCache();
    }

    /** Runs addShortcut, openFile, openPage and a back command of the main window; answers in that order. */
    private Object[] runScreenCommands() {
        Object[] answers = new Object[4];
        App.controller.addShortcut("OK", -1, -1, 0, null, false, (status, data) -> answers[0] = status);
        App.controller.openFile("see you", -1, -1, 0, false, (status, data) -> answers[1] = status);
        App.controller.openPage(1, (status, data) -> answers[2] = status);
        App.controller.sendBroadcast(2, null, null, (status, data) -> answers[3] = status);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return answers;
    }

    @Test
    public void runsTheMainWindowsScreenCommands() {
        AccessibilityNodeInfo ok = node("android.widget.Button", "OK", new Rect(800, 1700, 1000, 1800), true);
        AccessibilityNodeInfo edit = node("android.widget.EditText", null, new Rect(40, 1500, 1000, 1600), true);
        show(ok, edit);
        shadowOf(service).setCanDispatchGestures(true);
        StartScreen.start(null);
        Object[] answers = runScreenCommands();
        // the scroll is a swipe gesture, done once the system completes it
        GestureDispatch swipe = shadowOf(service).getGesturesDispatched().get(0);
        swipe.callback().onCompleted(swipe.description());
        assertArrayEquals(new Object[]{true, true, true, true}, answers);
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(ok).getPerformedActions());
        Pair<Integer, Bundle> typed = shadowOf(edit).getPerformedActionsWithArgs().get(1);
        assertEquals(AccessibilityNodeInfo.ACTION_SET_TEXT, (int) typed.first);
        assertEquals("see you", typed.second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());

        service.onDestroy();
        assertArrayEquals(new Object[]{false, false, false, false}, runScreenCommands());
    }

    @Test
    public void panelsHearTheServiceComeAndGo() {
        StartScreen.start(null);
        List<String> heard = new ArrayList<>();
        ServiceListener panel = new ServiceListener() {
            @Override
            public void onConnected(AccessibilityService s) {
                heard.add("connected");
            }

            @Override
            public void onDisconnected(AccessibilityService s) {
                heard.add("gone");
            }
        };
        App.controller.addPanel(panel);
        service.onServiceConnected();
        service.onDestroy();
        App.controller.showPanel(panel);
        service.onServiceConnected();
        assertEquals(List.of("connected", "gone"), heard);
    }

    @Test
    public void readsTheTextsOnScreenInReadingOrder() {
        List<ScreenText> texts = service.getScreenTexts(false, null, null);
        List<String> got = new ArrayList<>();
        for (ScreenText st : texts) {
            got.add(st.getText());
        }
        assertEquals(List.of("Inbox", "Hello there", "OK"), got);
        assertEquals(1700, texts.get(2).top);
    }

    @Test
    public void clicksANodeByItsText() {
        final Object[] result = new Object[1];
        service.findAndClickNode("OK", -1, -1, 0, null, (status, data) -> result[0] = data);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // the callback tells whether a matching clickable node was clicked
        assertEquals(Boolean.TRUE, result[0]);
    }

    @Test
    public void typesIntoTheEditField() {
        AccessibilityNodeInfo edit = node("android.widget.EditText", null, new Rect(40, 1500, 1000, 1600), true);
        show(edit);
        service.updateTextNodes(new ScreenText(40, 1500, 1000, 1600, "see you"), false, 1);
        Bundle setText = null;
        for (Pair<Integer, Bundle> action : shadowOf(edit).getPerformedActionsWithArgs()) {
            if (action.first == AccessibilityNodeInfo.ACTION_SET_TEXT) {
                setText = action.second;
            }
        }
        assertEquals("see you", setText.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
    }

    @Test
    public void clicksANodeByItsViewId() {
        AccessibilityNodeInfo send = node("android.widget.ImageButton", null, new Rect(900, 1500, 1000, 1600), true);
        send.setViewIdResourceName("com.example.app:id/send");
        show(node("android.widget.Button", "Cancel", new Rect(40, 1500, 300, 1600), true), send);
        final Object[] result = new Object[1];
        service.findAndClickNode(null, -1, -1, 0, "com.example.app:id/send", (status, data) -> result[0] = data);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Boolean.TRUE, result[0]);
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(send).getPerformedActions());
    }

    @Test
    public void performsTheGlobalActions() {
        assertTrue(service.performBack());
        assertTrue(service.goHomeScreen());
        assertTrue(service.openRecents());
        assertTrue(service.openNotifications());
        assertTrue(service.takeScreenshot());
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void reportsTheActivityThatCameToTheFront() {
        shadowOf(service.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.app", "com.example.app.MainActivity"));
        final List<Object> reported = new ArrayList<>();
        FooAccessibilityService.setMainCallback(new GalnoNoService.MainCallback() {
            @Override
            public void onWindowChanged(String packageName, String className, boolean isActivity, CharSequence contentDesc, int windowId) {
                reported.add(packageName + "/" + className + " " + isActivity);
            }

            @Override
            public boolean isFloatingEnabled() {
                return false;
            }

            @Override
            public boolean isCoverVisible() {
                return false;
            }
        });
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.app");
        event.setClassName("com.example.app.MainActivity");
        service.onAccessibilityEvent(event);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("com.example.app/com.example.app.MainActivity true"), reported);
    }

    @Test
    public void dumpsTheUiTreeOfThePackage() {
        List<ViewNode> trees = service.buildNodeTreesForPackage("com.example.app");
        assertEquals(1, trees.size());
        ViewNode top = trees.get(0);
        assertEquals("android.widget.FrameLayout", top.className);
        assertEquals(3, top.children.length);
        assertEquals("OK", top.children[2].text);
        assertTrue(top.children[2].clickable);
        assertEquals(new Rect(800, 1700, 1000, 1800), top.children[2].bounds);
        assertNull(service.buildNodeTreesForPackage("com.other.app"));
    }

    @Test
    public void hidesTheMainWindowWhileTheKeyboardIsUp() {
        // the main window starts after the accessibility service: its GalnoNoService hands over the window's helper
        View floating = StartScreen.start(null).mainWindow;
        // as on devices that block the hidden keyboard-height getter: the window list decides
        service.inputMethodHeightMethod = null;
        AccessibilityWindowInfo keyboard = AccessibilityWindowInfo.obtain();
        shadowOf(keyboard).setType(AccessibilityWindowInfo.TYPE_INPUT_METHOD);
        shadowOf(service).setWindows(List.of(keyboard));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOWS_CHANGED));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, floating.getVisibility());

        AccessibilityWindowInfo app = AccessibilityWindowInfo.obtain();
        shadowOf(app).setType(AccessibilityWindowInfo.TYPE_APPLICATION);
        shadowOf(app).setActive(true);
        shadowOf(app).setBoundsInScreen(new Rect(0, 0, 1080, 1920));
        shadowOf(service).setWindows(List.of(app));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOWS_CHANGED));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, floating.getVisibility());
    }
}
