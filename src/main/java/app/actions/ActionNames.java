package app.actions;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;

/** The display names of the built-in actions, by action id. */
public class ActionNames {

    public static String getIconActionName() {
        return App.context.getString(R.string.action_icon_menu);
    }

    /** The name of action id, or null for an id without a fixed name. */
    public static String getName(int id) {
        int res;
        switch (id) {
            case 9: res = R.string.action_icon_menu; break;
            case 13: res = R.string.clipboard; break;
            case 25: res = R.string.action_notification_toggle; break;
            case 39: res = R.string.note; break;
            case 40: res = R.string.action_split_screen; break;
            case 41: res = R.string.action_power_menu; break;
            case 45: res = R.string.action_stop_task; break;
            case 46: res = R.string.action_stop_float; break;
            case 47: res = R.string.action_hide_float; break;
            case 48: res = R.string.action_stop_window; break;
            case 58: res = R.string.action_notification_history; break;
            default: return null;
        }
        return App.context.getString(res);
    }
}
