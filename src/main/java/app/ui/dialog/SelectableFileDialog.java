/*
 * File dialog set up to select directories: its file view shows only BaseFile directories, with
 * drag selection and auto-exit turned off. Two title icons are driven by the selection callback.
 * The select-all icon is swapped for unselect-all once every item is selected, and back again
 * otherwise. The interval-select icon is enabled only when the selected span contains unselected
 * items. Callers read the result through getSelectedFiles or follow changes through
 * addSelectionListener.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galnono.android.modules.fs.ui.widget.FileSelector;

import java.util.List;

import app.files.ResourceHelper;
import app.vfs.BaseFile;

import display.DisplaySetting;

import app.filter.FileFilter;

import listeners.SelectionListener;

import menu.MenuFactory;
import menu.TaskContext;

import com.galnono.android.galnono.fvfile.R;

public class SelectableFileDialog extends BaseFileDialog {

    public SelectableFileDialog(Context context, String startPath, TaskContext taskContext) {
        super(context, startPath, taskContext);
        fileView.setDisplaySetting(new DisplaySetting(false));
        fileView.getSelector().setDragSelectEnabled(false);
        fileView.getSelector().setAutoExitEnabled(false);
        fileView.getSelector().setSelectionMode(true);
        setTitleActionIcon2(R.drawable.toolbar_intervalselect, ResourceHelper.getString(R.string.action_select_interval), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileView.getSelector().perform(FileSelector.Action.SELECT_INTERVAL);
            }
        });

        // Disabled at start; onSelectionChanged enables it once a selection with gaps exists.
        setTitleActionIcon2Enable(false);
        setTitleActionIcon3(R.drawable.toolbar_selectall, ResourceHelper.getString(R.string.action_mode_select_all), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileView.getSelector().perform(FileSelector.Action.SELECT_ALL);
            }
        });

        // Only BaseFile items that are directories are listed; a later setFileFilter call replaces
        // this filter.
        fileView.setFilter(file -> {
            return file instanceof BaseFile && ((BaseFile) file).isDir();
        });

        fileView.setSelectionCallback(new FileSelector.Callback() {
            @Override
            public void onItemClick(Object item) {

            }

            @Override
            public boolean allowSelect(int select) {
                return true;
            }

            @Override
            public void onSelectionChanged(List items, int selectCount, int firstIndex, int lastIndex) {
                // The icon shows unselect-all only when the selection count equals the item count;
                // any other count restores select-all.
                if (selectCount == items.size()) {
                    setTitleActionIcon3(R.drawable.toolbar_unselect, ResourceHelper.getString(R.string.action_mode_unselect_all), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fileView.getSelector().perform(FileSelector.Action.SELECT_NONE);
                        }
                    });
                } else {
                    setTitleActionIcon3(R.drawable.toolbar_selectall, ResourceHelper.getString(R.string.action_mode_select_all), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fileView.getSelector().perform(FileSelector.Action.SELECT_ALL);
                        }
                    });
                }

                // interval selection is only offered when the selected range has gaps
                if (lastIndex == firstIndex || lastIndex - firstIndex + 1 <= selectCount) {
                    setTitleActionIcon2Enable(false);
                } else {
                    setTitleActionIcon2Enable(true);
                }
            }

            @Override
            public boolean canSelect(Object item) {
                return true;
            }

            @Override
            public void onSelectModeChanged(boolean showOrHide) {

            }
        });
    }

    public void addSelectionListener(SelectionListener selectionListener) {
        fileView.addSelectionListener(selectionListener);
    }

    /**
     * Returns what the selector reports; checkCurrent is passed through unchanged.
     */
    public List getSelectedFiles(boolean checkCurrent) {
        return fileView.getSelector().getSelectedItems(checkCurrent);
    }

    @Override
    protected boolean isPathEditable() {
        return false;
    }

    @Override
    protected boolean isNewFolderEnabled() {
        return false;
    }

    public void setSelectionMode(boolean singleSelectionMode) {
        fileView.getSelector().setSelectionMode(singleSelectionMode);
    }

    @Override
    protected void initFooter(View view) {

    }

    @Override
    public void show(android.widget.FrameLayout.LayoutParams lp, boolean needContentFrame, boolean clearIcons) {
        // The path popup may not exist after show, so note and clipboard are enabled only when it
        // does.
        super.show(lp, needContentFrame, clearIcons);
        if (pathPopup != null) {
            pathPopup.setNoteEnabled(true);
            pathPopup.setClipboardEnabled(true);
        }
    }

    protected void createContent() {
        throw new AbstractMethodError();
    }

    @Override
    protected void setMenuFactory(MenuFactory menuFactory) {
    }

    @Override
    public void setFileFilter(FileFilter filter) {
        fileView.setFilter(filter);
    }
}
