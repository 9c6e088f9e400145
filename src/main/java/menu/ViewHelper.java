package menu;

import android.view.View;

/**
 * Finds the UI host a view belongs to.
 */
public class ViewHelper {
    /** The host that dialogs opened from the view are shown in. */
    public static TaskContext getUiCreator(View view) {
        return TaskContextUtils.fromView(view);
    }
}
