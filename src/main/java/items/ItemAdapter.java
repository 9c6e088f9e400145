package items;

import android.view.View;
import android.view.ViewGroup;

import com.galnono.android.modules.filemgr.FileViewHolder;
import com.galnono.android.modules.fs.ui.BaseViewHolder;
import com.galnono.android.modules.fs.ui.GroupViewHolder;

import app.filelist.adapter.TextFormatter;
import app.vfs.BaseFile;
import group.GroupSource;

/**
 * Makes and fills the rows of a file list: createView inflates a row, createViewHolder finds its
 * views, bind shows one entry in them.
 */
public interface ItemAdapter {
    /** Told after a row was bound, so the list can add its own state (selection, sizes). */
    interface ItemListener {
        void onBind(FileViewHolder holder, BaseFile file);
    }

    View createView(ViewGroup parent);

    FileViewHolder createViewHolder(View view);

    void bind(BaseViewHolder holder, Object item);

    void bindGroup(GroupViewHolder holder, GroupSource.GroupItem group, int index);

    void setFormatter(TextFormatter formatter);

    void setListener(ItemListener listener);
}
