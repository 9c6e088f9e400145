package app.files;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The screen's size.
 */
public abstract class ScreenUtils {

    /** A width and height in pixels. */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static Size getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && android.os.Build.VERSION.SDK_INT >= 30) {
            android.graphics.Rect r = wm.getCurrentWindowMetrics().getBounds();
            return new Size(r.width(), r.height());
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    public static int getHeight(Context context) {
        return getScreenSize(context).height;
    }

    /** The setting that keeps the floating window on. */
    public static String getFloatKey() {
        return "float_window_enabled";
    }
}
