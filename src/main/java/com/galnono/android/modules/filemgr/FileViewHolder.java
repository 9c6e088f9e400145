package com.galnono.android.modules.filemgr;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnono.android.fooclasses.FolderImageView;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.modules.fs.ui.BaseViewHolder;

import app.filelist.adapter.FileItemOverlay;

/**
 * The views of one file row (R.layout.foo_file_item or foo_file_item_detail). Views a layout
 * does not have stay null.
 */
public class FileViewHolder extends BaseViewHolder {
    public View contentView;
    public View iconContainer;
    public ImageView videoIcon;
    public TextView nameText;
    public TextView countText;
    public TextView sizeText;
    public TextView extText;
    public ProgressBar progressBar;
    public View dimView;
    public View extraDimView;
    public FileItemOverlay overlay;

    public FileViewHolder(View view) {
        super(view);
        iconView = view.findViewById(R.id.file_item_icon);
        contentView = view.findViewById(R.id.file_item_content);
        if (contentView == null)
            contentView = view;
        iconContainer = view.findViewById(R.id.file_item_icon_container);
        videoIcon = view.findViewById(R.id.file_item_video);
        nameText = view.findViewById(R.id.file_item_name);
        countText = view.findViewById(R.id.file_item_count);
        sizeText = view.findViewById(R.id.file_item_size);
        extText = view.findViewById(R.id.file_item_ext);
        progressBar = view.findViewById(R.id.file_item_progress);
        ImageView favoriteView = view.findViewById(R.id.file_item_favorite);
        if (favoriteView != null) {
            overlay = new FileItemOverlay(iconView instanceof FolderImageView ? (FolderImageView) iconView : null, favoriteView,
                    view.findViewById(R.id.file_item_second_icon), view.findViewById(R.id.file_item_tags));
        }
    }
}
