package menu;

import android.view.View;

/**
 * Finds the floating window a view is in, and the task host of that window.
 */
public class WindowUtils {
    /** The nearest FloatWindow among view and its parents, or null. */
    public static FloatWindow getWindow(View view) {
        Object v = view;
        while (v instanceof View) {
            if (v instanceof FloatWindow) {
                return (FloatWindow) v;
            }
            v = ((View) v).getParent();
        }
        return null;
    }

    public static TaskContext getTaskContext(View view) {
        FloatWindow window = getWindow(view);
        return new TaskContext(view.getContext(), window != null ? window : view);
    }
}
