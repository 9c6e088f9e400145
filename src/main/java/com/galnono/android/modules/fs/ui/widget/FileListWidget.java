package com.galnono.android.modules.fs.ui.widget;

import android.content.Context;

import app.vfs.BaseFile;

/**
 * A file list that pages and menus ask for the folder it shows (getCurrentPath).
 */
public class FileListWidget extends FileListView {
    /** Told when an entry of a file list is tapped. */
    public interface OnItemClickListener {
        void onItemClick(BaseFile file);

        void onClick(Object item);
    }

    public FileListWidget(Context context) {
        super(context);
    }
}
