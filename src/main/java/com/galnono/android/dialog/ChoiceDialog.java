package com.galnono.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnono.android.fooclasses.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import menu.TaskContext;

/**
 * A list to pick one entry from (optionally with an icon per entry); the picked entry is
 * marked. With auto-dismiss on (the default) it closes once an entry is picked.
 */
public class ChoiceDialog extends BaseDialog {
    private final ListView listView;
    private boolean autoDismiss = true;

    public ChoiceDialog(Context context, TaskContext taskContext) {
        super(context, taskContext);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setBodyView(listView);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** Text entries; the listener gets (null, index) for the entry picked. */
    public void setItems(ArrayList items, int checked, final DialogInterface.OnClickListener listener) {
        List<String> titles = new ArrayList<>();
        for (Object o : items) {
            titles.add(String.valueOf(o));
        }
        setChoices(titles, null, checked, (parent, view, position, id) -> listener.onClick(null, position));
    }

    /** Entries with titles and, when iconResIds is given, an icon each. */
    public void setChoices(final List titles, final List iconResIds, int selected, final AdapterView.OnItemClickListener listener) {
        listView.setAdapter(new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<Object>(titles)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                if (iconResIds != null && position < iconResIds.size()) {
                    v.setCompoundDrawablesWithIntrinsicBounds((Integer) iconResIds.get(position), 0, 0, 0);
                }
                return v;
            }
        });
        if (selected >= 0) {
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            listView.setItemChecked(position, true);
            if (autoDismiss) {
                dismiss();
            }
            listener.onItemClick(parent, view, position, id);
        });
    }

    /** One app or action offered for a choice: its icon (a bitmap or a resource) and colour. */
    public static class Item {
        public Bitmap icon;
        public int iconRes;
        public int iconColor;
        public String packageName;
        public String className;

        public void bind(CircleImageView view) {
            if (icon != null) {
                view.setImageBitmap(icon);
            } else if (iconRes != 0) {
                view.setImageResource(iconRes);
            }
            if (iconColor != 0) {
                view.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                view.clearColorFilter();
            }
        }
    }
}
