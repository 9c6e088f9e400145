package com.galnono.android.modules.fs.ui.widget;

import android.content.Context;
import android.view.View;

import com.galnono.android.widget.FVActionBarWidget;

import java.util.List;

/**
 * A page of the main window with an action bar, a title row and a list. The list is the
 * FileListView given to bindView.
 */
public abstract class BaseListPage {
    protected final FVActionBarWidget actionBar;
    protected final MultiTitleLayout titleLayout;
    protected final Context context;
    protected View contentView;
    protected FileListView listWidget;

    public BaseListPage(FVActionBarWidget actionBar, MultiTitleLayout titleLayout) {
        this.actionBar = actionBar;
        this.titleLayout = titleLayout;
        this.context = actionBar.getContext();
    }

    protected abstract void updateTitle(boolean updateFirst);

    public abstract boolean isActionSupported(int id);

    /** The entries of the page's menu. */
    protected abstract List getMenuItems();

    public void bindView(View v) {
        contentView = v;
        listWidget = (FileListView) v;
        setupTitle();
    }

    public void setContentVisible(boolean visible) {
        if (visible) {
            updateTitle(true);
        }
    }

    public void setupTitle() {
        titleLayout.setCenterText(null);
    }
}
