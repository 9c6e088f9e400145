package com.galnono.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shortcuts made from home items, by title ("shortcuts" preferences: title -> key).
 */
public class ShortcutStore {
    static SharedPreferences prefs() {
        return App.context.getSharedPreferences("shortcuts", Context.MODE_PRIVATE);
    }

    public static void add(String title, String key) {
        prefs().edit().putString(title, key).apply();
    }

    public static String get(String title) {
        return prefs().getString(title, null);
    }

    public static void remove(String title) {
        prefs().edit().remove(title).apply();
    }
}
