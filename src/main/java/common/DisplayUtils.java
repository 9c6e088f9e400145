package common;

import com.galnono.android.App;

/**
 * Converts dp to pixels on this screen.
 */
public class DisplayUtils {
    public static int dp2px(int dp) {
        return Math.round(dp * App.context.getResources().getDisplayMetrics().density);
    }
}
