package app.playlistui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnono.android.file.fv.playlist.Playlist;
import com.galnono.android.file.fv.playlist.PlaylistItem;

import java.util.List;

import callback.DismissCallback;
import menu.TaskContext;

/**
 * The playlists of one type, each with its item count. When editable, tapping a playlist deletes
 * it; isModified tells whether anything was deleted.
 */
public class PlaylistEditDialog {
    private final AlertDialog dialog;
    private final ArrayAdapter<String> adapter;
    private final int type;
    private List<Playlist> playlists;
    private boolean modified = false;
    private View.OnClickListener positiveListener;
    private DismissCallback dismissCallback;

    public PlaylistEditDialog(Context context, final boolean editable, int type, TaskContext taskContext) {
        this.type = type;
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editable) {
                    playlists.get(position).delete();
                    modified = true;
                    load();
                }
            }
        });
        load();
        dialog = new AlertDialog.Builder(context).setView(listView).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    private void load() {
        playlists = Playlist.queryByType(type);
        adapter.clear();
        for (Playlist p : playlists) {
            adapter.add(p.name + " (" + PlaylistItem.queryByPlaylist(p.getId()).size() + ")");
        }
    }

    public boolean isModified() {
        return modified;
    }

    public void setDismissListener(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        positiveListener = listener;
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.getContext().getString(textRes),
                (DialogInterface.OnClickListener) null);
    }

    public void setDefaultNegativeButton() {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialog.getContext().getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
    }

    public void show() {
        dialog.show();
        // Set after show so that the listener, not the dialog, decides when it closes.
        if (positiveListener != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
