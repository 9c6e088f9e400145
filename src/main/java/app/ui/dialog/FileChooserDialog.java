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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.modules.fs.ui.widget.FileGridView;
import com.galnono.android.widget.FVActionBarWidget;

import java.util.ArrayList;
import java.util.List;

import app.files.ResourceHelper;
import app.filter.FileFilter;
import app.listing.SortSettings;
import app.vfs.BaseFile;
import menu.TaskContext;

/**
 * Picks files of the music ("music://") or video ("video://") library, several at once. The
 * positive button's listener decides when the dialog closes.
 * <p>
 * The second form (the constructor with a choose mode) is a picker over a grid of files with a
 * title row (title, sort, and "new" where canCreateNew), Cancel and OK; subclasses fill the list
 * in initList and act on the selection in onConfirm.
 */
public class FileChooserDialog {
    private AlertDialog dialog;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private final List<BaseFile> files = new ArrayList<>();
    private String rootPath;
    private boolean showFolders = true;
    private View.OnClickListener positiveListener;

    protected Context mContext;
    protected TaskContext uiCreator;
    /** 1 lets several entries be chosen at once. */
    protected int chooseMode;
    protected FileGridView fileList;
    protected TextView titleText;
    private FileFilter filter;
    private String sortKey;
    private FileDialogs.OnFileSelectedListener listener;
    private TextView newButton;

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

    public FileChooserDialog(Context context, TaskContext uiCreator, int chooseMode, String startPath, FileFilter filter,
                             String sortKey, FileDialogs.OnFileSelectedListener listener) {
        this.mContext = context;
        this.uiCreator = uiCreator;
        this.chooseMode = chooseMode;
        this.filter = filter;
        this.sortKey = sortKey;
        this.listener = listener;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleRow = new LinearLayout(context);
        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleRow.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (sortKey != null) {
            Button sort = new Button(context);
            sort.setText(R.string.actionchooser_sort);
            sort.setOnClickListener(v -> showSortDialog());
            titleRow.addView(sort);
        }
        newButton = FVActionBarWidget.wordButton(context, ResourceHelper.getDrawable(R.drawable.toolbar_new),
                ResourceHelper.getString(R.string.action_new));
        newButton.setOnClickListener(this::onNewClick);
        titleRow.addView(newButton);
        root.addView(titleRow);
        initList(startPath);
        root.addView(fileList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setGravity(android.view.Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(context);
        ok.setText(R.string.button_confirm);
        ok.setTag(3);
        ok.setOnClickListener(v -> {
            if (isSelectionValid()) {
                onConfirm();
            }
        });
        bottomBar.addView(cancel);
        bottomBar.addView(ok);
        root.addView(bottomBar);
        dialog = new AlertDialog.Builder(context).setView(root).create();
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    /** Makes the grid, listing the start folder when there is one; folders only where allowed. */
    protected void initList(String startPath) {
        fileList = new FileGridView(mContext);
        fileList.setFilter(file -> (allowFolders() || !file.isDir()) && (filter == null || filter.accept(file)));
        if (sortKey != null) {
            fileList.setSorter(SortSettings.getComparator(sortKey), false);
        }
        if (startPath != null) {
            fileList.navigateTo(startPath);
        }
    }

    /** The entries chosen; with checkCurrent and none chosen, the folder shown. */
    protected List<BaseFile> getSelectedItems(boolean checkCurrent) {
        return fileList.getSelector().getSelectedItems(checkCurrent);
    }

    protected void setMultiChoice(boolean multi) {
        fileList.getSelector().setMultiSelect(multi);
    }

    protected boolean isSelectionValid() {
        return !getSelectedItems(false).isEmpty();
    }

    /** OK with a valid selection: each entry chosen goes to the listener, then the dialog closes. */
    protected void onConfirm() {
        if (listener != null) {
            for (BaseFile file : getSelectedItems(false)) {
                listener.onFileSelected(file);
            }
        }
        dismiss();
    }

    protected boolean allowFolders() {
        return showFolders;
    }

    protected boolean canCreateNew() {
        return false;
    }

    /** The "new" button, offered only where canCreateNew; subclasses that offer it create here. */
    protected void onNewClick(View view) {
    }

    /** A floating picker is as tall as its content; otherwise it fills the screen. */
    public boolean isFloating() {
        return true;
    }

    /** The sort button: the orders by name, date and size; the one picked is saved and applied. */
    public void showSortDialog() {
        SortDialog dlg = new SortDialog(mContext, SortSettings.getSortType(sortKey), value -> {
            SortSettings.setSortType(sortKey, value);
            fileList.setSorter(SortSettings.getComparator(sortKey), false);
        }, uiCreator, false, true, true, true, true, true, true, false, false, false, false);
        dlg.show();
    }

    protected void show(FrameLayout.LayoutParams lp) {
        newButton.setVisibility(canCreateNew() ? View.VISIBLE : View.GONE);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = lp.width;
        params.height = lp.height;
        params.gravity = lp.gravity;
        dialog.getWindow().setAttributes(params);
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        } else {
            dialog.setTitle(title);
        }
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
        if (fileList != null) {
            show(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, isFloating() ? FrameLayout.LayoutParams.WRAP_CONTENT : FrameLayout.LayoutParams.MATCH_PARENT));
            return;
        }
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
