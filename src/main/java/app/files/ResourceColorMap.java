/*
 * Assigns a tint colour to drawable resource ids used as icons. The static initializer fills one
 * shared map by calling putColor with a colour and a group of ids. getColor looks an id up and
 * falls back to a fixed default, and resolveIcon turns an id into a bitmap.
 */
package app.files;

import java.util.HashMap;
import com.galnono.android.galnono.fvfile.R;

public abstract class ResourceColorMap {
    /**
     * Keys are Integer resource ids and values are Integer ARGB colours. The map is filled only
     * during class initialization and is only read after that.
     */
    private static final HashMap colorMap = new HashMap();

    static {
        // Groups are applied in order, so an id listed in several groups keeps the colour of the
        // last one. For example, foo_var is in both the 0xff689f38 and 0xffc2185b groups and ends
        // up with 0xffc2185b. An id repeated within one group, such as foo_screenshot here or
        // home_book below, just overwrites itself with the same colour.
        putColor(0xff0288d1, R.drawable.foo_action, R.drawable.foo_clipboard, R.drawable.foo_delay, R.drawable.foo_flashlight, R.drawable.foo_lately, R.drawable.foo_position,
                R.drawable.foo_screenshot, R.drawable.screenrecorder_setting, R.drawable.foo_screenshot, R.drawable.home_file, R.drawable.home_disk, R.drawable.home_guideline,
                R.drawable.home_video, R.drawable.home_show, R.drawable.home_notification, R.drawable.foo_scan_zfb, R.drawable.foo_task_calculator, R.drawable.foo_task_bluetooth,
                R.drawable.foo_task_bluetooth_disabled, R.drawable.foo_task_location_off, R.drawable.foo_task_location_on, R.drawable.foo_task_screen_status,
                R.drawable.foo_task_bluetooth_status, R.drawable.toolbar_keyboard, R.drawable.foo_circle_result, R.drawable.foo_search,
                R.drawable.home_cast, R.drawable.home_related, R.drawable.home_moreapp);

        putColor(0xff888888, R.drawable.foo_process, R.drawable.foo_setting, R.drawable.foo_add, R.drawable.foo_on);

        putColor(0xff689f38, R.drawable.foo_apps, R.drawable.foo_click, R.drawable.foo_notification, R.drawable.foo_notification_bar
                , R.drawable.foo_pin, R.drawable.foo_screenrecorder, R.drawable.foo_switch, R.drawable.toolbar_gesture, R.drawable.foo_open_app,

                R.drawable.home_web, R.drawable.home_history, R.drawable.home_app, R.drawable.home_book, R.drawable.home_download,
                R.drawable.home_lucky, R.drawable.home_book, R.drawable.foo_scan_wx,
                R.drawable.foo_task_status, R.drawable.foo_task_repeat, R.drawable.foo_task_stoprepeat, R.drawable.foo_var, R.drawable.foo_task_java,
                R.drawable.foo_task_wifi, R.drawable.foo_task_wifi_off, R.drawable.foo_task_wifi_status, R.drawable.foo_task_gps, R.drawable.foo_task_battery,
                R.drawable.foo_splitscreen);

        putColor(0xffe4e4e4, R.drawable.home_lucky_web, R.drawable.home_baiduyun, R.drawable.foo_icon, R.drawable.home_hecaiyun,
                R.drawable.home_tianyiyun, R.drawable.ai_logo, R.drawable.ai_logo_scan, R.drawable.ai_logo_search);

        putColor(0xffc2185b, R.drawable.foo_home, R.drawable.foo_phone_lock, R.drawable.foo_screenrecorder_area, R.drawable.foo_preapp,
                R.drawable.foo_music_stop, R.drawable.foo_music_rewind, R.drawable.foo_music_forward, R.drawable.foo_music_play, R.drawable.foo_edit,
                R.drawable.foo_warning_white, R.drawable.window_picture_1, R.drawable.home_favorite, R.drawable.home_remote,R.drawable.home_music,
                R.drawable.home_weather, R.drawable.home_time, R.drawable.foo_var,
                R.drawable.foo_qr, R.drawable.foo_task_if, R.drawable.foo_task_stop, R.drawable.foo_task_volume, R.drawable.foo_task_volume_off, R.drawable.foo_task_volume_on,
                R.drawable.foo_task_nfc, R.drawable.home_note, R.drawable.home_widget,R.drawable.foo_power, R.drawable.foo_float_visibility, R.drawable.foo_speak,
                R.drawable.foo_stop_task, R.drawable.foo_stop_float, R.drawable.foo_stop_window, R.drawable.foo_float_app, R.drawable.foo_fullscreen_app,
                R.drawable.foo_task_branch_main, R.drawable.foo_task_branch, R.drawable.foo_mostused, R.drawable.foo_draw);

        putColor(0xfffbc02d, R.drawable.foo_back,
                R.drawable.foo_disable, R.drawable.foo_hide, R.drawable.foo_paste, R.drawable.foo_screenshot_02, R.drawable.foo_text, R.drawable.foo_visibility,
                R.drawable.foo_screenrecorder_gif, R.drawable.home_news, R.drawable.home_assignment, R.drawable.home_pic, R.drawable.home_game, R.drawable.home_position,
                R.drawable.home_quickaccess,
                R.drawable.foo_task_system, R.drawable.foo_task_wait, R.drawable.foo_task_timelapse, R.drawable.foo_task_subtask, R.drawable.foo_task_rotation,
                R.drawable.foo_task_lock_rotation, R.drawable.foo_task_airplanemode,
                R.drawable.foo_task_layer, R.drawable.foo_layer, R.drawable.foo_float_hide, R.drawable.home_keywords,R.drawable.home_email, R.drawable.foo_colorize);

    }

    /**
     * Each call can list any number of ids, and an empty list adds nothing.
     */
    private static void putColor(int color, int... resIds) {
        for (int i : resIds) {
            colorMap.put(i, color);
        }
    }

    public static int getColor(int resId) {
        // containsKey is checked first because get returns null for an unknown id, and unboxing
        // null to int would throw.
        if (colorMap.containsKey(resId)) return (int) colorMap.get(resId);

        // Any id that no group lists gets this default ARGB value.
        return 0xb2ffffff;
    }

    /** The drawable resId as a bitmap, for a tile icon. */
    public static android.graphics.Bitmap resolveIcon(int resId) {
        // The drawable is loaded through ResourceHelper, so it comes from the application
        // context's resources.
        return DrawableUtils.toBitmap(ResourceHelper.getDrawable(resId));
    }
}
