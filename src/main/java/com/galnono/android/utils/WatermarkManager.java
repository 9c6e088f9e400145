package com.galnono.android.utils;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.watermark.WatermarkIcon;

import java.util.ArrayList;
import java.util.List;

import app.files.ResourceHelper;

/**
 * The watermark settings, per kind of watermark (1 = video recording): its icon (built-in or a
 * chosen picture), its text, and whether it shows while recording. Kept in shared preferences.
 */
public class WatermarkManager {
    private static WatermarkManager instance;
    private final List<WatermarkIcon> icons = new ArrayList<>();

    private WatermarkManager() {
        icons.add(new WatermarkIcon(ResourceHelper.getString(R.string.screens_wm_logo), R.drawable.ai_logo, null));
        icons.add(new WatermarkIcon(ResourceHelper.getString(R.string.screens_wm_text), R.drawable.foo_text, null));
        // Last: the entry that lets the user choose a picture file instead.
        icons.add(new WatermarkIcon(ResourceHelper.getString(R.string.screens_wm_custom), R.drawable.window_picture_1, null));
    }

    public static synchronized WatermarkManager getInstance() {
        if (instance == null) {
            instance = new WatermarkManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return App.context.getSharedPreferences("watermark", 0);
    }

    public static boolean isShowOnRecording() {
        return prefs().getBoolean("show_on_recording", true);
    }

    public static void setShowOnRecording(boolean show) {
        prefs().edit().putBoolean("show_on_recording", show).apply();
    }

    /** The built-in icons in the order they are offered; the last one stands for a chosen picture. */
    public List<WatermarkIcon> getIcons() {
        return icons;
    }

    /** The icon set for the kind: a chosen picture, a built-in one, or the first built-in one. */
    public WatermarkIcon getIcon(int kind) {
        String path = prefs().getString("icon_path_" + kind, null);
        if (path != null) {
            return new WatermarkIcon(new java.io.File(path).getName(), 0, path);
        }
        int index = prefs().getInt("icon_" + kind, 0);
        return icons.get(index >= 0 && index < icons.size() ? index : 0);
    }

    /** Sets a built-in icon (from getIcons) or a picture icon. */
    public void setIcon(int kind, WatermarkIcon icon) {
        SharedPreferences.Editor e = prefs().edit();
        if (icon.path != null) {
            e.putString("icon_path_" + kind, icon.path);
        } else {
            e.remove("icon_path_" + kind).putInt("icon_" + kind, icons.indexOf(icon));
        }
        e.apply();
    }

    public String getText(int kind) {
        return prefs().getString("text_" + kind, "");
    }

    public void setText(int kind, String text) {
        prefs().edit().putString("text_" + kind, text).apply();
    }

    /** The icon's picture, scaled down for a kind's use; null when a picture file can't be read. */
    public Drawable loadIcon(WatermarkIcon icon, int kind) {
        if (icon.path != null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 4;
            android.graphics.Bitmap b = BitmapFactory.decodeFile(icon.path, o);
            return b == null ? null : new BitmapDrawable(App.context.getResources(), b);
        }
        return ResourceHelper.getDrawable(icon.iconResId);
    }
}
