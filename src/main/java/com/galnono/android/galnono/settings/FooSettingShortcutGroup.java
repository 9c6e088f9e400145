package com.galnono.android.galnono.settings;

import android.content.Context;
import android.graphics.Color;
import android.widget.GridLayout;
import android.widget.TextView;

import com.galnono.android.App;

import java.util.List;

import menu.MenuView;
import menu.TaskContext;

/**
 * Shows a group of shortcuts (paths) as a grid of columns x rows; a click opens the path in the
 * main window and the listener is told.
 */
public class FooSettingShortcutGroup {
    public interface OnShortcutListener {
        void onShortcut(String path);
    }

    public static MenuView showGroup(List group, int columns, int rows, OnShortcutListener listener, TaskContext task) {
        Context context = task != null && task.getContext() != null ? task.getContext() : App.context;
        MenuView view = new MenuView(context, task) {
            {
                GridLayout grid = new GridLayout(context);
                grid.setColumnCount(columns);
                grid.setRowCount(rows);
                if (group != null) {
                    for (int i = 0; i < group.size() && i < columns * rows; i++) {
                        final String path = String.valueOf(group.get(i));
                        TextView cell = new TextView(context);
                        cell.setText(path.substring(path.lastIndexOf('/', path.length() - 2) + 1));
                        cell.setTextColor(Color.BLACK);
                        cell.setPadding(16, 16, 16, 16);
                        cell.setOnClickListener(v -> {
                            dismiss();
                            listener.onShortcut(path);
                        });
                        grid.addView(cell);
                    }
                }
                setBody(grid);
                setDefaultNegativeButton();
            }
        };
        view.show();
        return view;
    }
}
