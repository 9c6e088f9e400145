/*
 * Full-screen chooser that lists the children produced by an ActionItem entry and, on confirm,
 * hands the chosen keyword or network plugin items to the app controller. The entry's searchMode
 * or networkMode flag decides which selections are valid, whether a "new" button appears, and what
 * that button creates. initList binds each row's choice icon into the list. show() makes the entry
 * the current folder, so the rows come from the entry's list(). Sorting reads and writes the
 * "VIEW_SORT_FVAPP" key that the constructor also passes to the base dialog.
 */
package app.actions;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.fooclasses.CircleImageView;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.modules.filemgr.FileDetailViewHolder;
import com.galnono.android.modules.fs.ui.BaseViewHolder;
import com.galnono.android.keywords.LocalKeywords;
import com.galnono.android.dialog.InputDialog;
import com.galnono.android.modules.fs.ui.widget.FileGridView;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.PluginManager;

import filelist.ViewBinder;
import app.files.NetworkPlugins;
import app.files.ResourceHelper;
import app.keywords.KeywordPlugin;
import app.listing.SortSettings;
import app.network.NewNetworkDialog;
import app.plugins.PluginFactory;
import app.ui.dialog.FileChooserDialog;
import app.ui.dialog.SortDialog;
import app.vfs.BaseFile;
import menu.TaskContext;

import java.util.Iterator;
import java.util.List;

public class ActionChooserDialog extends FileChooserDialog {
    /**
     * The container whose list() fills this dialog; its mode flags drive every override below. It
     * is set once, in the constructor.
     */
    ActionItem entry;

    public ActionChooserDialog(Context context, TaskContext uiCreator, ActionItem item, int mode) {
        // The sort key given here is the same one showSortDialog stores, so the first ordering
        // matches the user's last sort choice.
        super(context, uiCreator, mode, null, null, "VIEW_SORT_FVAPP", null);
        this.entry = item;
        setTitle(ResourceHelper.getString(R.string.action_choose));
    }

    @Override
    protected void onConfirm() {
        List<BaseFile> files = getSelectedItems(false);
        // An empty selection ends the call with no effect.
        if (files.size() < 1) {
            return;
        }
        ActionItem actionItem = this.entry;
        // Search mode acts only on ActionItems whose className starts with "keywords____" and
        // skips any others. Each match is mapped through ActionMapper and PluginFactory into
        // plugin info, its title is added to LocalKeywords, and that info is selected in the
        // controller.
        if (actionItem.searchMode) {
            Iterator<BaseFile> it = files.iterator();
            while (it.hasNext()) {
                BaseFile file = it.next();
                if (file instanceof ActionItem) {
                    ActionItem keywordItem = (ActionItem) file;
                    String className = keywordItem.className;
                    if (className != null && className.startsWith("keywords____")) {
                        PluginItem.ItemInfo info = PluginFactory.fromAction(ActionMapper.map(keywordItem));
                        LocalKeywords.addKeyword(info.title);
                        App.controller.selectItem(info);
                    }
                }
            }
            // The event is fired once, after all items are handled, and the list is refreshed. The
            // return keeps the network branch from running, so search mode wins if both flags are
            // set. With neither flag set, confirm does nothing.
            App.controller.onEventAt(201, null);
            fileList.refresh(true);
            return;
        }
        // Network mode accepts only items that NetworkPlugins recognises by className, and it
        // records no keyword.
        if (actionItem.networkMode) {
            Iterator<BaseFile> it = files.iterator();
            while (it.hasNext()) {
                BaseFile file = it.next();
                if (file instanceof ActionItem) {
                    ActionItem networkItem = (ActionItem) file;
                    String className = networkItem.className;
                    if (className != null && NetworkPlugins.isNetworkPlugin(className)) {
                        App.controller.selectItem(PluginFactory.fromAction(ActionMapper.map(networkItem)));
                    }
                }
            }
            App.controller.onEventAt(201, null);
            fileList.refresh(true);
        }
    }

    @Override
    protected boolean isSelectionValid() {
        List<BaseFile> files = getSelectedItems(false);
        // With at least one item selected and a mode flag set, every selected item must be an
        // ActionItem that passes the same className test onConfirm uses. One failing item rejects
        // the whole selection; for example, two keyword items plus one default action in search
        // mode give false. An empty selection, or no mode flag, defers to the base class.
        if (files.size() >= 1) {
            ActionItem actionItem = this.entry;
            if (actionItem.searchMode) {
                for (BaseFile file : files) {
                    if (!(file instanceof ActionItem)) {
                        return false;
                    }
                    String className = ((ActionItem)file).className;
                    if (!(className != null && className.startsWith("keywords____"))) {
                        return false;
                    }
                }
                return true;
            }
            if (actionItem.networkMode) {
                for (BaseFile file : files) {
                    if (!(file instanceof ActionItem)) {
                        return false;
                    }
                    String className = ((ActionItem) file).className;
                    if (!(className != null && NetworkPlugins.isNetworkPlugin(className))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return super.isSelectionValid();
    }

    @Override
    protected boolean allowFolders() {
        return false;
    }

    @Override
    protected boolean canCreateNew() {
        ActionItem actionItem = this.entry;
        // The new button is offered only in search or network mode, the only cases that onNewClick
        // handles.
        return actionItem.networkMode || actionItem.searchMode;
    }

    @Override
    protected void initList(String startPath) {
        super.initList(startPath);
        // The header is hidden only for the grid form of the list.
        if (this.fileList instanceof FileGridView) {
            this.fileList.setShowHeader(false);
        }
        // The binder casts every row object to ActionItem, so rows must come from
        // ActionItem.list(). When the row layout has a circle image view, the item's choice icon
        // is bound into it and the normal icon is hidden. Detail rows also hide their info view.
        this.fileList.setBindCallback(new ViewBinder.Callback() {
            @Override
            public void bind(BaseViewHolder vh, Object obj) {
                CircleImageView circleView = (CircleImageView) vh.itemView.findViewById(R.id.item_img_circle);
                if (circleView != null) {
                    ((ActionItem)obj).choice.bind(circleView);
                    circleView.setVisibility(View.VISIBLE);
                    vh.iconView.setVisibility(View.GONE);
                }
                if (vh instanceof FileDetailViewHolder) {
                    ((FileDetailViewHolder)vh).infoView.setVisibility(View.GONE);
                }
            }
        });
        // This title is temporary; show() later replaces it with the entry's name.
        this.titleText.setText("FV" + AppPaths.spaceText + ResourceHelper.getString(R.string.app_plugin_name));
        this.fileList.getListConfig().setShowDetail(false);
        this.fileList.getListConfig().setSelectable(true);
        // Multi-choice is enabled when chooseMode is 1. The call is posted to the handler, so it
        // runs after the current initialisation call chain has returned rather than during it.
        App.handler.post(new Runnable() {
            @Override
            public void run() {
                ActionChooserDialog.this.setMultiChoice(ActionChooserDialog.this.chooseMode == 1);
            }
        });
    }

    @Override
    protected void onNewClick(View view) {
        ActionItem actionItem = this.entry;
        // Network mode is checked first here. A network dialog opens, and the list is refreshed
        // once a connection is created.
        if (actionItem.networkMode) {
            NewNetworkDialog dlg = new NewNetworkDialog(App.context, ResourceHelper.getString(R.string.action_new), this.uiCreator);
            dlg.setOnCreated(new Runnable() {
                @Override
                public void run() {
                    ActionChooserDialog.this.fileList.refresh(true);
                }
            });
            dlg.show();
            return;
        }
        // Search mode asks for text, stores it as a keyword, registers a keyword plugin built from
        // the same text, and refreshes the list so the new row appears. The text is used as
        // entered, with no empty-string check.
        if (actionItem.searchMode) {
            final InputDialog dlg = new InputDialog(App.context, null, this.uiCreator);
            dlg.setDefaultNegativeButton();
            dlg.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    LocalKeywords.addKeyword(dlg.getInputText());
                    PluginItem.ItemInfo item = KeywordPlugin.createInfo(dlg.getInputText());
                    PluginManager.addPlugin(item);
                    ActionChooserDialog.this.fileList.refresh(true);
                }
            });
            dlg.show();
        }
    }

    @Override
    public boolean isFloating() {
        return false;
    }

    @Override
    public void show() {
        // Making the entry the current folder is what makes the list call the entry's list(). In
        // search or network mode, getName() returns a localized mode label rather than the stored
        // name.
        fileList.setCurrentFolder(this.entry);
        this.titleText.setText(this.entry.getName());
        // The layout fills the parent in both directions and is centred.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        show(lp);
    }

    @Override
    public void showSortDialog() {
        // A chosen sort value is saved under the shared key and its comparator is applied at once.
        // The dialog opens with the current value highlighted.
        SortDialog.OnSortSelected listener = new SortDialog.OnSortSelected() {
            @Override
            public void onSelected(int value) {
                SortSettings.setSortType("VIEW_SORT_FVAPP", value);
                ActionChooserDialog.this.fileList.setSorter(SortSettings.getComparator("VIEW_SORT_FVAPP"), false);
            }
        };
        int curVal = SortSettings.getSortType("VIEW_SORT_FVAPP");
        SortDialog dlg = new SortDialog(mContext, curVal, listener, uiCreator, true, false, false, false, false, false, false, false, false, false, false);
        dlg.setSelected(curVal);
        dlg.show();
    }
}
