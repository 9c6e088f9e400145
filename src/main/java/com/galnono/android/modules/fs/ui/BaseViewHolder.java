package com.galnono.android.modules.fs.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * The views of one row of a file list: the row itself and its icon.
 */
public class BaseViewHolder {
    public final View itemView;
    public ImageView iconView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
