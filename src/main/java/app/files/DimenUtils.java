package app.files;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels.
 */
public abstract class DimenUtils {
    public static int dp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp) {
        return dp(dp);
    }

    public static int dpToPx(int dp) {
        return dp(dp);
    }
}
