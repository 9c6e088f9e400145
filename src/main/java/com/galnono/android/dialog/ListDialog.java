package com.galnono.android.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import callback.DataCallback;
import menu.TaskContext;

/**
 * A list of entries, each with optional rename and delete buttons; the buttons' listeners get
 * (the code given with the listener, the entry's index).
 */
public class ListDialog extends BaseDialog {
    private final LinearLayout list;
    private List icons;
    private List<String> titles = new ArrayList<>();
    private int renameCode;
    private DataCallback renameListener;
    private int deleteCode;
    private DataCallback deleteListener;
    private boolean fullScreen;

    public ListDialog(Context context, String title, TaskContext taskContext) {
        super(context, taskContext);
        setTitle(title);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setBodyView(scroll);
    }

    /** Entries by title; icons (Bitmaps or drawable ids), when given, go in the same order. */
    public void setItems(List icons, List<String> titles) {
        this.icons = icons;
        this.titles = titles;
        rebuild();
    }

    public void setItemRenameListener(int code, DataCallback listener) {
        renameCode = code;
        renameListener = listener;
        rebuild();
    }

    public void setItemDeleteListener(int code, DataCallback listener) {
        deleteCode = code;
        deleteListener = listener;
        rebuild();
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    private void rebuild() {
        list.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (icons != null && i < icons.size()) {
                ImageView icon = new ImageView(context);
                Object o = icons.get(i);
                if (o instanceof Bitmap) {
                    icon.setImageBitmap((Bitmap) o);
                } else if (o instanceof Integer) {
                    icon.setImageResource((Integer) o);
                }
                row.addView(icon);
            }
            TextView text = new TextView(context);
            text.setText(titles.get(i));
            text.setTextSize(16);
            row.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
            if (renameListener != null) {
                row.addView(action(android.R.drawable.ic_menu_edit, v -> renameListener.onData(renameCode, index)));
            }
            if (deleteListener != null) {
                row.addView(action(android.R.drawable.ic_menu_delete, v -> deleteListener.onData(deleteCode, index)));
            }
            list.addView(row);
        }
    }

    private View action(int iconRes, View.OnClickListener listener) {
        ImageView button = new ImageView(context);
        button.setImageResource(iconRes);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void show() {
        if (fullScreen) {
            show(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), false);
        } else {
            super.show();
        }
    }
}
