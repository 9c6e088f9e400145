package com.galnono.android.modules.fs.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.vfs.BaseFile;
import menu.TaskContext;

/** Picks one picture of the picture library ("pic://"). */
public class ChoosePictureDialog {
    private final AlertDialog dialog;
    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    private final List<BaseFile> pictures = new ArrayList<>();
    private View.OnClickListener positiveListener;

    public ChoosePictureDialog(Context context, TaskContext taskContext) {
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        listView.setAdapter(adapter);
        dialog = new AlertDialog.Builder(context).setView(listView).create();
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveListener = listener;
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /** The picture checked, or null. */
    public BaseFile getSelectedFile() {
        int pos = listView.getCheckedItemPosition();
        return pos >= 0 && pos < pictures.size() ? pictures.get(pos) : null;
    }

    public void show() {
        dialog.show();
        if (positiveListener != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List listed = BaseFile.createInstance("pic://").list(null, null);
                final List<BaseFile> files = new ArrayList<>();
                if (listed != null) {
                    for (Object o : listed) {
                        if (!((BaseFile) o).isDir()) {
                            files.add((BaseFile) o);
                        }
                    }
                }
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        pictures.clear();
                        pictures.addAll(files);
                        adapter.clear();
                        for (BaseFile f : files) {
                            adapter.add(f.getName());
                        }
                    }
                });
            }
        }, "ChoosePictureDialog").start();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
