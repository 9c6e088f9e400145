package menu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/** Menus and task hosts for a view of the main window. */
public class MenuHelper {

    /** The task host (dialogs, progress) of the window the view is in. */
    public static TaskContext createHost(View view) {
        return TaskContextUtils.fromView(view);
    }

    /** The Activity behind the view, or null when it is in a floating window. */
    public static Activity getActivity(View view) {
        Context c = view.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The factory of popup menus shown from the view. */
    public static MenuFactory getPopup(View view) {
        return new MenuFactory();
    }
}
