/*
 * Adds a play marker to detail thumbnail rows: after the thumbnail binding of the superclass,
 * directories get the preview_play drawable and every other item has the marker hidden.
 */
package app.filelist.adapter;

import android.content.Context;
import android.view.View;

import com.galnono.android.modules.filemgr.FileDetailViewHolder;
import com.galnono.android.modules.filemgr.FileViewHolder;
import com.galnono.android.modules.fs.ui.BaseViewHolder;

import app.files.ResourceHelper;

import app.vfs.BaseFile;

import com.galnono.android.galnono.fvfile.R;

public class FileDetailVideoAdapter extends FileDetailThumbAdapter {

    public FileDetailVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseViewHolder viewHolder, Object item) {
        bindFileItem((FileViewHolder) viewHolder, (BaseFile) item);
    }

    @Override
    public void bindFileItem(FileViewHolder viewHolder, BaseFile item) {
        super.bindFileItem(viewHolder, item);
        FileDetailViewHolder holder = (FileDetailViewHolder) viewHolder;

        if (item.isDir()) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.preview_play));
        } else {
            // Both the visibility and the drawable are reset because a recycled row may still
            // carry the marker from a directory bound earlier.
            holder.playIcon.setVisibility(View.GONE);
            holder.playIcon.setImageDrawable(null);
        }
    }
}
