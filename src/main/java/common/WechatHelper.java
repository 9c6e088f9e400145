package common;

import android.content.Intent;
import android.graphics.Bitmap;

import com.galnono.android.App;

/**
 * Sends a share straight to WeChat's share activity, when WeChat is installed.
 */
public class WechatHelper {
    public static final String PACKAGE = "com.tencent.mm";

    /** True when the intent was handed to WeChat's activity className. */
    public static boolean share(Intent data, boolean fromMainWindow, Bitmap thumb, String className, String extra) {
        try {
            App.context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (Exception e) {
            return false;
        }
        Intent i = new Intent(data);
        if (i.getAction() == null) {
            i.setAction(Intent.ACTION_SEND);
        }
        i.setClassName(PACKAGE, className);
        if (extra != null) {
            i.putExtra("Kdescription", extra);
        }
        SystemUtils.startActivity(App.context, i);
        return SystemUtils.getStatusCode() == 0;
    }
}
