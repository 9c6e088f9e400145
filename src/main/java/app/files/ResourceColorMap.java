package app.files;

import java.util.HashMap;

/**
 * Maps drawable resource ids to a color. Ids that were never registered get the default in
 * getColor.
 */
public abstract class ResourceColorMap {
    /**
     * A raw map whose keys and values are both boxed Integers.
     */
    private static final HashMap colorMap = new HashMap();

    static {
        // Each call gives one color to all ids listed after it. An id that appears in several
        // calls keeps the color of the last of those calls, so the order of the calls matters.
        // Repeats within a single call have no effect.
        putColor(0xff0288d1, Drawables.foo_action, Drawables.foo_clipboard, Drawables.foo_delay, Drawables.foo_flashlight, Drawables.foo_lately, Drawables.foo_position,
                Drawables.foo_screenshot, Drawables.screenrecorder_setting, Drawables.foo_screenshot, Drawables.home_file, Drawables.home_disk, Drawables.home_guideline,
                Drawables.home_video, Drawables.home_show, Drawables.home_notification, Drawables.foo_scan_zfb, Drawables.foo_task_calculator, Drawables.foo_task_bluetooth,
                Drawables.foo_task_bluetooth_disabled, Drawables.foo_task_location_off, Drawables.foo_task_location_on, Drawables.foo_task_screen_status,
                Drawables.foo_task_bluetooth_status, Drawables.toolbar_keyboard, Drawables.foo_circle_result, Drawables.foo_search,
                Drawables.home_cast, Drawables.home_related, Drawables.home_moreapp);

        putColor(0xff888888, Drawables.foo_process, Drawables.foo_setting, Drawables.foo_add, Drawables.foo_on);

        putColor(0xff689f38, Drawables.foo_apps, Drawables.foo_click, Drawables.foo_notification, Drawables.foo_notification_bar
                , Drawables.foo_pin, Drawables.foo_screenrecorder, Drawables.foo_switch, Drawables.toolbar_gesture, Drawables.foo_open_app,

                Drawables.home_web, Drawables.home_history, Drawables.home_app, Drawables.home_book, Drawables.home_download,
                Drawables.home_lucky, Drawables.home_book, Drawables.foo_scan_wx,
                Drawables.foo_task_status, Drawables.foo_task_repeat, Drawables.foo_task_stoprepeat, Drawables.foo_var, Drawables.foo_task_java,
                Drawables.foo_task_wifi, Drawables.foo_task_wifi_off, Drawables.foo_task_wifi_status, Drawables.foo_task_gps, Drawables.foo_task_battery,
                Drawables.foo_splitscreen);

        putColor(0xffe4e4e4, Drawables.home_lucky_web, Drawables.home_baiduyun, Drawables.foo_icon, Drawables.home_hecaiyun,
                Drawables.home_tianyiyun, Drawables.ai_logo, Drawables.ai_logo_scan, Drawables.ai_logo_search);

        putColor(0xffc2185b, Drawables.foo_home, Drawables.foo_phone_lock, Drawables.foo_screenrecorder_area, Drawables.foo_preapp,
                Drawables.foo_music_stop, Drawables.foo_music_rewind, Drawables.foo_music_forward, Drawables.foo_music_play, Drawables.foo_edit,
                Drawables.foo_warning_white, Drawables.window_picture_1, Drawables.home_favorite, Drawables.home_remote,Drawables.home_music,
                Drawables.home_weather, Drawables.home_time, Drawables.foo_var,
                Drawables.foo_qr, Drawables.foo_task_if, Drawables.foo_task_stop, Drawables.foo_task_volume, Drawables.foo_task_volume_off, Drawables.foo_task_volume_on,
                Drawables.foo_task_nfc, Drawables.home_note, Drawables.home_widget,Drawables.foo_power, Drawables.foo_float_visibility, Drawables.foo_speak,
                Drawables.foo_stop_task, Drawables.foo_stop_float, Drawables.foo_stop_window, Drawables.foo_float_app, Drawables.foo_fullscreen_app,
                Drawables.foo_task_branch_main, Drawables.foo_task_branch, Drawables.foo_mostused, Drawables.foo_draw);

        putColor(0xfffbc02d, Drawables.foo_back,
                Drawables.foo_disable, Drawables.foo_hide, Drawables.foo_paste, Drawables.foo_screenshot_02, Drawables.foo_text, Drawables.foo_visibility,
                Drawables.foo_screenrecorder_gif, Drawables.home_news, Drawables.home_assignment, Drawables.home_pic, Drawables.home_game, Drawables.home_position,
                Drawables.home_quickaccess,
                Drawables.foo_task_system, Drawables.foo_task_wait, Drawables.foo_task_timelapse, Drawables.foo_task_subtask, Drawables.foo_task_rotation,
                Drawables.foo_task_lock_rotation, Drawables.foo_task_airplanemode,
                Drawables.foo_task_layer, Drawables.foo_layer, Drawables.foo_float_hide, Drawables.home_keywords,Drawables.home_email, Drawables.foo_colorize);

    }

    /**
     * With no ids, nothing is stored.
     */
    private static void putColor(int color, int... resIds) {
        for (int i : resIds) {
            colorMap.put(i, color);
        }
    }

    public static int getColor(int resId) {
        // containsKey comes first because unboxing the null returned for a missing key would throw
        // NullPointerException.
        if (colorMap.containsKey(resId)) return (int) colorMap.get(resId);

        // The color returned for any id not registered in the static block.
        return 0xb2ffffff;
    }
}
