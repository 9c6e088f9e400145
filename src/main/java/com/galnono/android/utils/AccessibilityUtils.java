package com.galnono.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

/** Small helpers for the accessibility service. */
public class AccessibilityUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static void recycle(AccessibilityNodeInfo node) {
        if (node != null) {
            try {
                node.recycle();
            } catch (Exception e) {
                // already recycled
            }
        }
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** An EditText or a class named like one (AutoCompleteTextView and web edit fields included). */
    public static boolean isEditClass(CharSequence className) {
        if (className == null) {
            return false;
        }
        String cls = className.toString();
        return EditText.class.getName().equals(cls) || cls.endsWith("EditText") || cls.endsWith("AutoCompleteTextView");
    }

    /** Same text, ignoring case and the spaces around it. */
    public static boolean isSameText(CharSequence a, CharSequence b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().trim().equalsIgnoreCase(b.toString().trim());
    }

    /** The full size of the default display. */
    public static Point getScreenPoint(Context context) {
        Point p = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(p);
        return p;
    }

    /** Starts the activity from any context; a missing target is logged, not thrown. */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.error("AccessibilityUtils", "startActivity " + intent, e);
        }
    }
}
