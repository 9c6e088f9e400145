package menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnono.android.plugin.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of MenuItems shown next to an anchor view. A click runs the item's callback
 * with the item title and closes the popup.
 */
public class ListPopup {
    final Context context;
    final PopupWindow window;
    final LinearLayout list;
    final List<MenuItem> items = new ArrayList<>();
    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    int minWidth = 0;
    int maxHeight = 0;
    int gravity = -1;
    boolean checkable = true;

    public ListPopup(Context context) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        window = new PopupWindow(scroll, width, height, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
    }

    /** Takes MenuItems (PopupItem and PluginMenuItem are MenuItems). */
    public void setItems(List newItems) {
        items.clear();
        items.addAll(newItems);
        list.removeAllViews();
        for (final MenuItem item : items) {
            TextView row = new TextView(context);
            row.setText(item.description == null ? item.title : item.title + "\n" + item.description);
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            row.setTextColor(item.enabled ? Color.BLACK : Color.GRAY);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setMinWidth(minWidth);
            if (item.icon != null) {
                item.icon.setBounds(0, 0, pad * 2, pad * 2);
                row.setCompoundDrawables(item.icon, null, null, null);
                row.setCompoundDrawablePadding(pad);
            }
            row.setEnabled(item.enabled);
            row.setOnClickListener(v -> {
                dismiss();
                if (item.callback != null) {
                    item.callback.onItemClick(v, item.title);
                }
            });
            list.addView(row);
            if (item.divider) {
                View line = new View(context);
                line.setBackgroundColor(Color.LTGRAY);
                list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    public List<MenuItem> getItems() {
        return items;
    }

    /** Checkable lists mark the entry that was clicked last; path lists are not checkable. */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /** height, width (pixels or a LayoutParams constant) and gravity (-1: below the anchor). */
    public void setLayout(int height, int width, int gravity) {
        this.height = height;
        this.width = width;
        this.gravity = gravity;
    }

    /** height, the least width and the width. */
    public void setSize(int height, int minWidth, int width) {
        this.height = height;
        this.minWidth = minWidth;
        this.width = width;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /** Shows below anchor, or over fallback when anchor is null or not attached. */
    public void show(View anchor, View fallback) {
        View at = anchor != null && anchor.isAttachedToWindow() ? anchor : fallback;
        int h = height;
        if (maxHeight > 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (list.getMeasuredHeight() > maxHeight) {
                h = maxHeight;
            }
        }
        window.setWidth(width);
        window.setHeight(h);
        if (at == null || !at.isAttachedToWindow()) {
            return;
        }
        if (gravity >= 0) {
            window.showAtLocation(at, gravity == 0 ? Gravity.NO_GRAVITY : gravity, 0, 0);
        } else {
            window.showAsDropDown(at);
        }
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}
