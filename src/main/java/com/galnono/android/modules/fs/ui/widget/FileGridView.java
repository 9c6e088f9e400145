package com.galnono.android.modules.fs.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.modules.filemgr.FileViewHolder;

import java.util.List;

import app.files.DimenUtils;
import app.filelist.adapter.FileGridAdapter;
import app.vfs.BaseFile;
import browser.FileViews;

/**
 * A picker's file list in grid cells (app.filelist's FileGridAdapter, R.layout.foo_file_item)
 * under a header that names the folder shown. Taps select as in the other pickers' lists.
 */
public class FileGridView extends FileViews.FileBrowser {
    private final TextView header;
    private final ListConfig listConfig = new ListConfig();

    /** What the cells show and whether a tap selects. */
    public class ListConfig {
        boolean showDetail = true;

        /** Details are a folder's entry count under its name. */
        public void setShowDetail(boolean show) {
            showDetail = show;
            listAdapter.notifyDataSetChanged();
        }

        /** A selectable grid selects on the first tap. */
        public void setSelectable(boolean selectable) {
            getSelector().setSelectable(selectable);
        }
    }

    public FileGridView(Context context) {
        super(context, null);
        listAdapter.setItemAdapter(new FileGridAdapter(context) {
            @Override
            public void bindFileItem(FileViewHolder holder, BaseFile item) {
                super.bindFileItem(holder, item);
                if (!listConfig.showDetail) {
                    holder.countText.setVisibility(View.GONE);
                }
            }
        });
        header = new TextView(context);
        header.setPadding(DimenUtils.dp(8), DimenUtils.dp(4), DimenUtils.dp(8), DimenUtils.dp(4));
        removeView(listView);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(header);
        column.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected AbsListView createListView(Context context) {
        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(DimenUtils.dp(80));
        return grid;
    }

    public ListConfig getListConfig() {
        return listConfig;
    }

    public void setShowHeader(boolean show) {
        header.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFilesShown(List<BaseFile> files) {
        super.onFilesShown(files);
        header.setText(getCurrentPath());
    }
}
