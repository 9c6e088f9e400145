package com.galnono.android.galnono.fvprocess;

import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test shadow: answers findAccessibilityNodeInfosByText from the node tree a test built, as the
 * system answers it from a window's views: this node and every node below it whose text or
 * content description contains the text, ignoring case, in tree order.
 */
@Implements(AccessibilityNodeInfo.class)
public class ShadowNodeSearch extends ShadowAccessibilityNodeInfo {
    @RealObject
    private AccessibilityNodeInfo realNode;

    @Implementation
    public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        collect(realNode, text.toLowerCase(Locale.ROOT), found);
        return found;
    }

    private static void collect(AccessibilityNodeInfo node, String text, List<AccessibilityNodeInfo> found) {
        if (contains(node.getText(), text) || contains(node.getContentDescription(), text)) {
            found.add(node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collect(node.getChild(i), text, found);
        }
    }

    private static boolean contains(CharSequence searched, String text) {
        return searched != null && searched.toString().toLowerCase(Locale.ROOT).contains(text);
    }
}
