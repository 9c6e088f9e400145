/*
 * Binds a file or folder into the detailed row layout, adding an info line and a modified date
 * around the shared binding of FileItemAdapter. The info text is filled first, then the superclass
 * binds name, icon and thumbnail, then the date is set. The tag overlay is bound last, once per
 * item, for files and folders alike.
 */
package app.filelist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnono.android.App;
import com.galnono.android.modules.filemgr.FileDetailViewHolder;
import com.galnono.android.modules.filemgr.FileViewHolder;
import com.galnono.android.modules.fs.ui.BaseViewHolder;

import app.files.CacheCleaner;
import app.files.ResourceHelper;
import files.TimeUtils;

import app.vfs.BaseFile;

import inflater.ViewInflater;
import com.galnono.android.galnono.fvfile.R;

public class FileDetailAdapter extends FileItemAdapter {
    protected boolean overlayEnabled = true; // set to false for sub class if it does not want overlay

    public FileDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseViewHolder viewHolder, Object item) {
        bindFileItem((FileViewHolder) viewHolder, (BaseFile) item);
    }


    @Override
    public View createView(ViewGroup parent) {
        return ViewInflater.from(context).inflate(R.layout.foo_file_item_detail, parent, false);
    }

    /**
     * The superclass would bind the overlay for folders in the middle of its binding, so that call
     * does nothing here and the overlay is bound at the end of bindFileItem instead.
     */
    @Override
    protected void bindOverlay(FileViewHolder viewHolder, BaseFile item) {
        // overlay is bound after the detail fields in bindFileItem
    }

    @Override
    public void bindFileItem(FileViewHolder viewHolder, BaseFile item) {
        FileDetailViewHolder holder = (FileDetailViewHolder) viewHolder;
        if (item.isDir()) {
            // child_count is an optional extra; when present a folder shows it through the
            // detail_items format string, otherwise the plain folder label.
            Object count = item.getExtra("child_count");
            if (count != null) {
                holder.infoText.setText(ResourceHelper.format(R.string.detail_items, count));
            } else {
                holder.infoText.setText(R.string.folder);
            }
        } else {
            holder.infoText.setText(CacheCleaner.formatSize(item.length()));
        }
        super.bindFileItem(viewHolder, item);
        holder.dateText.setText(TimeUtils.format(item.getLastModified()));

        // Calls the superclass version directly, since this class's own bindOverlay does nothing;
        // subclasses that clear overlayEnabled skip overlay binding entirely.
        if (!App.overlayDisabled && overlayEnabled) {
            super.bindOverlay(viewHolder, item);
        }
    }

    @Override
    public FileDetailViewHolder createViewHolder(View view) {
        return new FileDetailViewHolder(view);
    }
}
