/*
 * Binds list rows on top of FileItemAdapter, adding a child count for folders that carry one and
 * setting the height of the name line to match.
 */
package app.filelist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnono.android.modules.filemgr.FileViewHolder;
import com.galnono.android.modules.fs.ui.BaseViewHolder;

import app.files.DimenUtils;

import app.vfs.BaseFile;

public class FileListItemAdapter extends FileItemAdapter {

    public FileListItemAdapter(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseViewHolder viewHolder, Object item) {
        bindFileItem((FileViewHolder) viewHolder, (BaseFile) item);
    }

    @Override
    public void bindFileItem(FileViewHolder viewHolder, BaseFile item) {
        super.bindFileItem(viewHolder, item);
        // Only folders can have a count; for files the child_count extra is ignored.
        Object count = item.isDir() ? item.getExtra("child_count") : null;
        if (count != null) {
            viewHolder.nameText.setLines(1);
            // The height is set in both branches because the layout params of a recycled row keep
            // the last value.
            viewHolder.nameText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.countText.setVisibility(View.VISIBLE);
            viewHolder.countText.setText(count.toString());
        } else {
            // Files, and directories without a count, get one line at a fixed 36dp height.
            // Directories with a count switch back to wrap_content.
            viewHolder.nameText.setLines(1);
            viewHolder.countText.setVisibility(View.GONE);
            viewHolder.nameText.getLayoutParams().height = DimenUtils.dp(36);
        }
    }
}
