package com.galnono.android.galnono;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnono.android.App;
import com.galnono.android.plugin.PluginItem;

/**
 * Counts how often plug-in items and typed texts are used ("usage" preferences), so the most
 * used can be offered first.
 */
public class UsageRecorder {
    static SharedPreferences prefs() {
        return App.context.getSharedPreferences("usage", Context.MODE_PRIVATE);
    }

    static void count(String key) {
        SharedPreferences p = prefs();
        p.edit().putInt(key, p.getInt(key, 0) + 1).apply();
    }

    public static void add(PluginItem.ItemInfo item) {
        count("item:" + (item.key != null ? item.key : item.id));
    }

    /** Counts text under its type (as WorkflowRepository names it). */
    public static void record(String text, Object type) {
        count("text:" + type + ":" + text);
    }

    public static int getCount(String key) {
        return prefs().getInt(key, 0);
    }
}
