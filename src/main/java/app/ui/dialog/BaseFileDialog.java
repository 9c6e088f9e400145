package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.dialog.BaseDialog;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.widget.FVActionBarWidget;

import app.files.PathUtils2;
import app.files.ResourceHelper;
import app.filter.FileFilter;
import app.vfs.BaseFile;
import browser.FileViews.FileBrowser;
import menu.MenuFactory;
import menu.PathPopupMenu;
import menu.TaskContext;

/**
 * A dialog around a file list: a title row (title, two action icons and a menu button), the
 * list, an optional footer and a bottom bar with Cancel and the caller's positive button. Back
 * goes up one folder until the start folder, then closes the dialog.
 */
public abstract class BaseFileDialog {
    protected final Context mContext;
    protected final TaskContext taskContext;
    protected final String startPath;
    protected final String sortKey;
    protected FileBrowser fileView;
    protected TextView titleView;
    protected PathPopupMenu pathPopup;
    /** The menu button, and the view the menu falls back to. */
    protected View anchor;
    protected View offset;
    private MenuFactory menuFactory = new MenuFactory();
    private final LinearLayout root;
    private final TextView actionIcon2;
    private final TextView actionIcon3;
    private final FrameLayout content;
    private final LinearLayout footer;
    private final LinearLayout bottomBar;
    private final Button positiveButton;
    private final BaseDialog dialog;

    public BaseFileDialog(Context context, String startPath, TaskContext taskContext) {
        this(context, startPath, taskContext, null);
    }

    public BaseFileDialog(Context context, String startPath, TaskContext taskContext, String sortKey) {
        this.mContext = context;
        this.taskContext = taskContext;
        this.startPath = startPath;
        this.sortKey = sortKey;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad / 2);
        LinearLayout titleRow = new LinearLayout(context);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleRow.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        actionIcon2 = FVActionBarWidget.wordButton(context, null, null);
        actionIcon2.setVisibility(View.GONE);
        actionIcon3 = FVActionBarWidget.wordButton(context, null, null);
        actionIcon3.setVisibility(View.GONE);
        TextView menuButton = FVActionBarWidget.wordButton(context, ResourceHelper.getDrawable(R.drawable.toolbar_menu),
                ResourceHelper.getString(R.string.screens_menu));
        menuButton.setOnClickListener(v -> buildMenu(getMenuCreator()));
        titleRow.addView(actionIcon2);
        titleRow.addView(actionIcon3);
        titleRow.addView(menuButton);
        anchor = menuButton;
        offset = titleRow;
        root.addView(titleRow);
        content = new FrameLayout(context);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        root.addView(footer);
        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(android.view.Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        bottomBar.addView(cancel);
        bottomBar.addView(positiveButton);
        root.addView(bottomBar);
        dialog = new BaseDialog(context, taskContext) {
            @Override
            public View getDialogView() {
                return BaseFileDialog.this.root;
            }
        };

        initFileView(startPath);
        content.addView(fileView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initFooter(footer);
        onContentViewCreated(root);
    }

    /** Creates fileView and opens the start folder in it. */
    protected void initFileView(String folder) {
        fileView = new FileBrowser(mContext, null);
        fileView.navigateTo(folder);
    }

    protected void initFooter(View footerView) {
    }

    protected void onContentViewCreated(View view) {
    }

    protected boolean hasBottomBar() {
        return true;
    }

    protected boolean isNewFolderEnabled() {
        return true;
    }

    /** Whether the path may be edited. A tap on the title offers the path menu either way. */
    protected boolean isPathEditable() {
        return true;
    }

    /** Whether the title stays as set, instead of following the folder shown. */
    protected boolean isTitleFixed() {
        return true;
    }

    protected void setMenuFactory(MenuFactory factory) {
        this.menuFactory = factory;
    }

    protected MenuFactory getMenuCreator() {
        return menuFactory;
    }

    /** The title row's menu: by default, refresh. */
    protected void buildMenu(MenuFactory factory) {
        onBindMenu(factory, anchor);
    }

    protected void onBindMenu(MenuFactory factory, View button) {
        fileView.refresh(true);
    }

    public void setFileFilter(FileFilter filter) {
        fileView.setFilter(filter);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    private void setAction(TextView icon, int iconRes, String label, View.OnClickListener listener) {
        icon.setBackgroundResource(iconRes);
        icon.setText(label);
        icon.setOnClickListener(listener);
        icon.setVisibility(View.VISIBLE);
    }

    protected void setTitleActionIcon2(int iconRes, String label, View.OnClickListener listener) {
        setAction(actionIcon2, iconRes, label, listener);
    }

    protected void setTitleActionIcon2Enable(boolean enable) {
        actionIcon2.setEnabled(enable);
        actionIcon2.setAlpha(enable ? 1f : 0.4f);
    }

    protected void setTitleActionIcon3(int iconRes, String label, View.OnClickListener listener) {
        setAction(actionIcon3, iconRes, label, listener);
    }

    protected void setPositiveButton(int textRes, View.OnClickListener listener) {
        positiveButton.setText(ResourceHelper.getString(textRes));
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    protected boolean hasSelection() {
        return fileView.getSelector().isSelecting();
    }

    protected void setSelectionVisible(boolean visible) {
        fileView.getSelector().setSelecting(visible);
    }

    /** Brings the title and buttons in line with the list. */
    protected void refreshState() {
        if (!isTitleFixed() && fileView.getCurrentPath() != null) {
            titleView.setText(PathUtils2.getName(fileView.getCurrentPath()));
        }
        positiveButton.setEnabled(!fileView.isLoading());
    }

    /** Back: up one folder while inside the start folder, else closes the dialog. */
    public boolean handleBack() {
        String current = fileView.getCurrentPath();
        if (current != null && startPath != null && !PathUtils2.normalizePath(current).equals(PathUtils2.normalizePath(startPath))) {
            String parent = PathUtils2.getParentPath(current);
            if (parent != null) {
                fileView.navigateTo(parent);
                return true;
            }
        }
        dismiss();
        return true;
    }

    public void show() {
        show(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void show(FrameLayout.LayoutParams lp) {
        show(lp, true, false);
    }

    /**
     * Shows the dialog at lp's size and place. Without needContentFrame only the list shows (no
     * bottom bar); clearIcons drops the title's action icons.
     */
    public void show(FrameLayout.LayoutParams lp, boolean needContentFrame, boolean clearIcons) {
        // A confirm button keeps the bar, so what is picked can be handed back.
        boolean confirm = positiveButton.getVisibility() == View.VISIBLE;
        bottomBar.setVisibility(needContentFrame && (hasBottomBar() || confirm) ? View.VISIBLE : View.GONE);
        if (clearIcons) {
            actionIcon2.setVisibility(View.GONE);
            actionIcon3.setVisibility(View.GONE);
        }
        if (pathPopup == null) {
            pathPopup = new PathPopupMenu(getMenuCreator());
            // A pick opens that folder in the list; a path no file stands for is left alone.
            pathPopup.setListener((path, title) -> {
                BaseFile folder = BaseFile.createInstance(path);
                if (folder != null) {
                    fileView.setCurrentFolder(folder);
                    if (!isTitleFixed()) {
                        titleView.setText(folder.getName());
                    }
                }
            });
            titleView.setOnClickListener(v -> {
                pathPopup.setPath(fileView.getCurrentPath());
                pathPopup.show(titleView, anchor);
            });
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(lp.width, lp.height);
        params.gravity = lp.gravity;
        dialog.show(params, true);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
