package chooser;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.filter.FileFilter;
import app.vfs.BaseFile;

import java.util.ArrayList;
import java.util.List;

import menu.MenuView;
import menu.TaskContext;

/**
 * Lists a folder (any path BaseFile.createInstance knows; folders first, by name) and lets the user
 * pick files from it.
 * A folder entry opens that folder. In single mode a click on a file picks it at once; in
 * multi-select mode clicks mark files and the OK button hands the marked ones back.
 */
public class FileChooser extends MenuView {
    protected final FileFilter filter;
    protected final LinearLayout list;
    protected final List<BaseFile> entries = new ArrayList<>();
    protected final List<BaseFile> selected = new ArrayList<>();
    protected String path;
    protected boolean multiSelect;
    protected boolean allowEmpty;
    protected OnSelectListener selectListener;

    public FileChooser(Context context, String path, TaskContext task) {
        this(context, path, null, task);
    }

    protected FileChooser(Context context, String path, FileFilter filter, TaskContext task) {
        super(context, task);
        this.filter = filter;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setBody(scroll);
        open(path);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** With allowEmpty the positive button also confirms an empty selection. */
    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
        addButton(getContext().getString(android.R.string.ok), v -> choose());
    }

    public String getPath() {
        return path;
    }

    public List<BaseFile> getEntries() {
        return entries;
    }

    public List<BaseFile> getSelected() {
        return selected;
    }

    /** True when the selection may be handed back (not empty, or empty allowed). */
    public boolean canConfirm() {
        return allowEmpty || !selected.isEmpty();
    }

    /** Lists the folder at path; entries the filter refuses are left out, folders always stay. */
    public void open(String path) {
        this.path = path;
        entries.clear();
        list.removeAllViews();
        BaseFile dir = folder(path);
        List children = null;
        try {
            children = dir == null ? null : dir.list(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (children != null) {
            for (Object o : children) {
                BaseFile f = (BaseFile) o;
                if (f.isDir() || filter == null || filter.accept(f)) {
                    entries.add(f);
                }
            }
        }
        entries.sort((a, b) -> a.isDir() != b.isDir() ? (a.isDir() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (final BaseFile f : entries) {
            TextView row = new TextView(getContext());
            row.setText(f.isDir() ? f.getName() + "/" : f.getName());
            row.setTextColor(Color.BLACK);
            row.setPadding(24, 18, 24, 18);
            row.setOnClickListener(v -> click(f, v));
            list.addView(row);
        }
    }

    /** The node whose listing is shown for path. */
    protected BaseFile folder(String path) {
        return BaseFile.createInstance(path);
    }

    /** What a click on an entry does. */
    public void click(BaseFile f, View row) {
        if (f.isDir()) {
            open(f.getAbsolutePath());
            return;
        }
        if (!multiSelect) {
            selected.clear();
            selected.add(f);
            if (selectListener != null) {
                choose();
            }
            return;
        }
        if (selected.remove(f)) {
            row.setBackgroundColor(Color.TRANSPARENT);
        } else {
            selected.add(f);
            row.setBackgroundColor(0xFFBBDEFB);
        }
    }

    /** Hands the selection to the select listener and closes. */
    public void choose() {
        if (!canConfirm()) {
            return;
        }
        close();
        if (selectListener != null) {
            selectListener.onSelected(new ArrayList<>(selected));
        }
    }
}
