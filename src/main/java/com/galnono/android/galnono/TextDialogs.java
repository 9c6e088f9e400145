package com.galnono.android.galnono;

import android.content.Context;
import android.graphics.Color;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnono.android.App;

import menu.MenuView;
import menu.TaskContext;

/**
 * Shows a text in a dialog with a close button.
 */
public class TextDialogs {
    public static MenuView show(TaskContext task, String text) {
        Context context = task != null && task.getContext() != null ? task.getContext() : App.context;
        MenuView dialog = new MenuView(context, task) {
            {
                TextView view = new TextView(context);
                view.setTextColor(Color.BLACK);
                view.setPadding(24, 24, 24, 24);
                view.setTextIsSelectable(true);
                view.setText(text);
                ScrollView scroll = new ScrollView(context);
                scroll.addView(view);
                setBody(scroll);
                addButton(context.getString(android.R.string.ok), v -> dismiss());
            }
        };
        dialog.show();
        return dialog;
    }
}
