package app.ui.dialog;

import android.content.Context;
import android.view.View;

import menu.MenuFactory;
import menu.TaskContext;

public class VideoUrlDialog extends InputCheckDialog {

    public VideoUrlDialog(Context context, TaskContext taskContext) {
        super(context, "video://", taskContext);
    }

    @Override
    protected void addMenuItems(MenuFactory menu, View lastView) {

    }

    @Override
    protected boolean isHistoryEnabled() {
        return false;
    }

}
