package app.ui.dialog;

import android.content.Context;

import com.galnono.android.dialog.ChoiceDialog;
import com.galnono.android.galnono.fvfile.R;

import java.util.ArrayList;
import java.util.List;

import app.files.ResourceHelper;
import menu.TaskContext;

/**
 * Picks the order of a file list: one entry per sort type of SortSettings that the caller
 * offers (flag i offers type i). The type picked goes to the listener and the dialog closes.
 */
public class SortDialog extends ChoiceDialog {

    public interface OnSortSelected {
        void onSelected(int value);
    }

    private final OnSortSelected listener;
    private final List<Integer> types = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public SortDialog(Context context, int selected, OnSortSelected listener, TaskContext taskContext, boolean... offered) {
        super(context, taskContext);
        this.listener = listener;
        setTitle(ResourceHelper.getString(R.string.actionchooser_sort));
        String[] names = context.getResources().getStringArray(R.array.actionchooser_sort_types);
        for (int i = 0; i < offered.length && i < names.length; i++) {
            if (offered[i]) {
                types.add(i);
                titles.add(names[i]);
            }
        }
        setSelected(selected);
    }

    /** Marks the entry of the given sort type. */
    public void setSelected(int value) {
        setChoices(titles, null, types.indexOf(value), (parent, view, position, id) -> listener.onSelected(types.get(position)));
    }
}
