package filelist;

import com.galnono.android.modules.fs.ui.BaseViewHolder;

/** Binding of one list row to its item. */
public interface ViewBinder {

    /** Called after a row is bound, to add to what it shows. */
    interface Callback {
        void bind(BaseViewHolder holder, Object item);
    }
}
