package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.vfs.BaseFile;
import menu.TaskContext;

/**
 * Picks files of the music ("music://") or video ("video://") library, several at once. The
 * positive button's listener decides when the dialog closes.
 */
public class FileChooserDialog {
    private final AlertDialog dialog;
    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    private final List<BaseFile> files = new ArrayList<>();
    private final String rootPath;
    private boolean showFolders = true;
    private View.OnClickListener positiveListener;

    public FileChooserDialog(Context context, TaskContext taskContext, boolean video) {
        this.rootPath = video ? "video://" : "music://";
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        dialog = new AlertDialog.Builder(context).setView(listView).create();
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setShowFolders(boolean show) {
        this.showFolders = show;
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        positiveListener = listener;
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.getContext().getString(textRes),
                (DialogInterface.OnClickListener) null);
    }

    /** The checked entries in list order; with filesOnly, checked folders are left out. */
    public List<BaseFile> getSelectedFiles(boolean filesOnly) {
        List<BaseFile> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i) && !(filesOnly && files.get(i).isDir())) {
                selected.add(files.get(i));
            }
        }
        return selected;
    }

    /** Shows the dialog and lists the library off the UI thread. */
    public void show() {
        dialog.show();
        if (positiveListener != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List listed = BaseFile.createInstance(rootPath).list(null, null);
                final List<BaseFile> shown = new ArrayList<>();
                if (listed != null) {
                    for (Object o : listed) {
                        BaseFile f = (BaseFile) o;
                        if (showFolders || !f.isDir()) {
                            shown.add(f);
                        }
                    }
                }
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        files.clear();
                        files.addAll(shown);
                        adapter.clear();
                        for (BaseFile f : shown) {
                            adapter.add(f.getName());
                        }
                    }
                });
            }
        }, "FileChooserDialog").start();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
