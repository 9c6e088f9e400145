package com.galnono.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.galnono.android.App;

/**
 * The system clipboard.
 */
public abstract class ClipboardUtils {
    public static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
