package app.lucky;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

/** The variants of the "lucky" plug-in: what it picks at random (1 picture ... 7 app). */
public class LuckyModes {

    public static int getIconRes(Integer mode) {
        switch (mode) {
            case 1: return R.drawable.home_pic;
            case 2: return R.drawable.home_music;
            case 3: return R.drawable.home_video;
            case 5: return R.drawable.home_book;
            case 6: return R.drawable.home_lucky_web;
            case 7: return R.drawable.home_app;
            default: return R.drawable.home_lucky;
        }
    }

    public static String getName(Integer mode) {
        int res;
        switch (mode) {
            case 1: res = R.string.lucky_picture; break;
            case 2: res = R.string.lucky_music; break;
            case 3: res = R.string.lucky_video; break;
            case 5: res = R.string.lucky_book; break;
            case 6: res = R.string.lucky_web; break;
            case 7: res = R.string.lucky_app; break;
            default: return null;
        }
        return App.context.getString(res);
    }
}
