package com.galnono.android.galnono.fvprocess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import com.galnono.android.ScreenText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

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

    /** A screen of the app in front: a title, a row of text and an OK button below it. */
    @Before
    public void setUp() {
        service = Robolectric.setupService(FooAccessibilityService.class);
        root = node("android.widget.FrameLayout", null, new Rect(0, 0, 1080, 1920), false);
        AccessibilityNodeInfo[] children = {
                node("android.widget.TextView", "Inbox", new Rect(40, 100, 400, 160), false),
                node("android.widget.TextView", "Hello there", new Rect(40, 300, 600, 360), false),
                node("android.widget.Button", "OK", new Rect(800, 1700, 1000, 1800), true)};
        for (AccessibilityNodeInfo child : children) {
            shadowOf(root).addChild(child);
            seal(child);
        }
        seal(root);
        shadowOf(service).setRootInActiveWindow(root);
        shadowOf(service).setWindows(new ArrayList<>());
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
}
