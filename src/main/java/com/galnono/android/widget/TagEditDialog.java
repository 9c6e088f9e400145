package com.galnono.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;

import com.galnono.android.keywords.KeywordList;

import java.util.ArrayList;
import java.util.List;

import app.vfs.BaseFile;
import callback.DataCallback;
import files.TagUtils;

/** Edits a file's tags as one comma-separated line; the done listener hears of a save. */
public class TagEditDialog {

    public interface OnDoneListener {
        void onDone();
    }

    private final AlertDialog dialog;
    private final EditText input;
    private final BaseFile file;
    private OnDoneListener onDoneListener;

    public TagEditDialog(Context context, BaseFile file, Activity activity) {
        this.file = file;
        Context c = activity != null ? activity : context;
        input = new EditText(c);
        dialog = new AlertDialog.Builder(c)
                .setTitle(file.getName())
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        save();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (activity == null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    private void save() {
        List<String> tags = new ArrayList<>();
        for (String t : input.getText().toString().split(",")) {
            String tag = t.trim();
            if (TagUtils.isValidTag(tag) && !tags.contains(tag)) {
                tags.add(tag);
            }
        }
        KeywordList.setUrlTags(TagUtils.toUrl(file), tags);
        if (onDoneListener != null) {
            onDoneListener.onDone();
        }
    }

    public void setOnDoneListener(OnDoneListener listener) {
        this.onDoneListener = listener;
    }

    /** Opens with the file's present tags filled in. */
    public void show() {
        dialog.show();
        KeywordList.getUrlTags(TagUtils.toUrl(file), new DataCallback() {
            @Override
            public void onData(Object key, final Object data) {
                if (data != null) {
                    input.post(new Runnable() {
                        @Override
                        public void run() {
                            input.setText(String.join(", ", (List<String>) data));
                        }
                    });
                }
            }
        });
    }
}
