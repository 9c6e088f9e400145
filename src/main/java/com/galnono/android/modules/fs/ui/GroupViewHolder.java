package com.galnono.android.modules.fs.ui;

import android.view.View;

/**
 * The views of a group header row of a file list.
 */
public class GroupViewHolder extends BaseViewHolder {
    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
