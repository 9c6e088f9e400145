package listeners;

import com.galnono.android.modules.fs.ui.BaseViewHolder;

/** Fills a list row's views from its item. */
public interface ItemBinder {
    void bind(BaseViewHolder holder, Object item);
}
