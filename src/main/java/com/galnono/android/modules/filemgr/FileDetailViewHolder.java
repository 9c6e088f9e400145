package com.galnono.android.modules.filemgr;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnono.android.galnono.fvfile.R;

/**
 * The views of one detail row (R.layout.foo_file_item_detail): the info line with size or count
 * and date, the thumbnail frame and the play mark.
 */
public class FileDetailViewHolder extends FileViewHolder {
    public View infoView;
    public TextView infoText;
    public TextView dateText;
    public TextView sizeDetailText;
    public View thumbContainer;
    public ImageView playIcon;

    public FileDetailViewHolder(View view) {
        super(view);
        infoView = view.findViewById(R.id.file_item_info);
        infoText = view.findViewById(R.id.file_item_info_text);
        dateText = view.findViewById(R.id.file_item_date);
        sizeDetailText = view.findViewById(R.id.file_item_size_detail);
        thumbContainer = iconContainer;
        playIcon = view.findViewById(R.id.file_item_play);
    }
}
