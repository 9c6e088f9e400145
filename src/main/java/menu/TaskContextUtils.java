package menu;

import android.view.View;

public class TaskContextUtils {
    /** The UI host of the window the view is in. */
    public static TaskContext fromView(View view) {
        return new TaskContext(view.getContext(), view);
    }
}
