package menu;

import android.content.Context;
import android.view.View;

/**
 * The UI host a task or dialog works in: the Context its dialogs are shown with, and the view
 * they are anchored to, if any.
 */
public class TaskContext {
    private final Context context;
    private final View anchor;

    public TaskContext(Context context) {
        this(context, null);
    }

    public TaskContext(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public Context getContext() {
        return context;
    }

    public View getAnchor() {
        return anchor;
    }
}
