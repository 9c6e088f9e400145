package ui;

import android.view.View;

import com.galnono.android.App;

import menu.TaskContext;
import menu.TaskContextUtils;

/** View helpers of the main window. */
public class ViewUtils {

    /** The task host of the window the view is in. */
    public static TaskContext getUiCreator(View view) {
        return TaskContextUtils.fromView(view);
    }

    /** Redraws the main window's content after a change. */
    public static void refresh() {
        if (App.mainController != null) {
            App.mainController.refresh();
        }
    }
}
