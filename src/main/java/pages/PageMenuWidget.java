package pages;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galnono.android.dialog.BaseDialog;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.modules.fs.ui.widget.MultiTitleLayout;
import com.galnono.android.plugin.ActionItem;
import com.galnono.android.widget.FVActionBarWidget;

import java.util.ArrayList;
import java.util.List;

import app.diskusage.DiskUsageViewWrapper;
import app.files.ResourceHelper;
import menu.TaskContextUtils;

/**
 * The overflow menu of a page's action bar. buildActions makes its entries each time it opens;
 * subclasses add theirs to the list.
 */
public abstract class PageMenuWidget {
    protected final FVActionBarWidget actionBar;
    protected final MultiTitleLayout titleLayout;

    public PageMenuWidget(FVActionBarWidget actionBar, MultiTitleLayout titleLayout) {
        this.actionBar = actionBar;
        this.titleLayout = titleLayout;
    }

    /** A new list of the page's actions (ActionItems): the disk usage of the page's folder, if any. */
    protected List buildActions() {
        List list = new ArrayList();
        if (getCurrentPath() != null) {
            list.add(new ActionItem(ResourceHelper.getString(R.string.disk_usage), (v, text) -> showDiskUsage(v)));
        }
        return list;
    }

    /** The folder the page shows; null for none. */
    protected String getCurrentPath() {
        return null;
    }

    /** Shows the page's folder in a disk-usage view, in a dialog that a failed count closes. */
    void showDiskUsage(View v) {
        DiskUsageViewWrapper view = new DiskUsageViewWrapper(v.getContext());
        BaseDialog dialog = new BaseDialog(v.getContext(), TaskContextUtils.fromView(v)) {
        };
        dialog.setTitle(ResourceHelper.getString(R.string.disk_usage));
        dialog.setBodyView(view);
        dialog.setDefaultNegativeButton();
        dialog.setDismissListener(view::cancelTasks);
        view.setListener(dialog::dismiss);
        dialog.show(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
        view.navigateTo(getCurrentPath());
    }
}
