package com.galnono.android.galnono;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.modules.filemgr.FileViewHolder;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.widget.FVActionBarWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.filelist.adapter.FileDetailAdapter;
import app.files.FileOptions;
import app.files.PathUtils2;
import app.files.ResourceHelper;
import app.vfs.BaseFile;

import filters.ItemFilter;
import pages.BasePagePlugin;
import items.ItemAdapter;
import menu.ListPopup;
import menu.MenuHelper;
import pageinfo.PageInfo;

/**
 * One page of the main window: the listing of a path opened through BaseFile.createInstance,
 * folders first, in the detail rows of FileDetailAdapter (name, size or count, date). A click on a folder opens it in this page; a click on a file asks the main
 * controller to open it with an app. Each folder that lists goes to the history.
 */
public class ContentContainerUI extends FrameLayout {
    final ListView listView;
    final ItemAdapter rows;
    final TextView emptyView;
    final List<BaseFile> files = new ArrayList<>();
    final List<BaseFile> shown = new ArrayList<>();
    PluginItem currPlugin;
    String url;
    ItemFilter filter;
    String highlighted;
    /** The page of a plug-in shown instead of the list, or null. */
    View pageView;
    /** The plug-in whose page is shown, or null; the button over the page opens the page's menu. */
    BasePagePlugin pagePlugin;
    final TextView menuButton;

    public ContentContainerUI(Context context) {
        super(context);
        listView = new ListView(context);
        rows = new FileDetailAdapter(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setPadding(24, 24, 24, 24);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.setOnItemClickListener((parent, view, position, id) -> click(shown.get(position)));
        menuButton = FVActionBarWidget.wordButton(context, ResourceHelper.getDrawable(R.drawable.toolbar_menu),
                context.getString(R.string.screens_menu));
        menuButton.setOnClickListener(v -> {
            // built on each click: the menu's entries follow the page (getMenuView(0))
            ListPopup popup = MenuHelper.getPopup(v).create(context);
            popup.setItems(pagePlugin.getMenuView(0).actions);
            popup.show(v, null);
        });
    }

    public PluginItem getCurrPlugin() {
        return currPlugin;
    }

    public void setCurrPlugin(PluginItem plugin) {
        currPlugin = plugin;
    }

    public String getUrl() {
        return url;
    }

    public List<BaseFile> getFiles() {
        return shown;
    }

    /** The page closes: a plug-in's page ends and its tile shows its name again. */
    void close() {
        if (pagePlugin != null) {
            pagePlugin.onDestroy();
            pagePlugin.getCurrentItem().setOpened(false);
            pagePlugin = null;
        }
    }

    /** Back on a plug-in's page goes up in the page; at the page's root it closes the page. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (pagePlugin == null || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_UP && !pagePlugin.isBackHandled()) {
            App.mainController.dismiss();
        }
        return true;
    }

    /** A copy (105) or move (106) that the main window ran: a plug-in's page lists its folder again. */
    public void onActionSelected(int actionId, FileOptions options) {
        if (pagePlugin != null) {
            pagePlugin.onActionSelected(actionId, options);
        }
    }

    /** Lists url; options may name a plug-in page ("plugin"), which this page then shows. */
    public void open(String url, FileOptions options) {
        if (options == null && pagePlugin != null && PathUtils2.canRename(url, this.url)) {
            // a folder on the server of the page shown opens in that page
            PageInfo where = new PageInfo();
            where.path = this.url = url;
            pagePlugin.setPageInfo(where);
            return;
        }
        this.url = url;
        files.clear();
        if (pageView != null) {
            close();
            removeView(pageView);
            removeView(menuButton);
            pageView = null;
            listView.setVisibility(VISIBLE);
        }
        if (options != null && options.get("plugin") instanceof BasePagePlugin) {
            BasePagePlugin plugin = (BasePagePlugin) options.get("plugin");
            pagePlugin = plugin;
            plugin.open(options);
            pageView = plugin.getPageView().getView();
            if (pageView.getParent() != null) {
                ((ViewGroup) pageView.getParent()).removeView(pageView);
            }
            listView.setVisibility(GONE);
            addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            emptyView.setText("");
            applyFilter();
            return;
        }
        String error = null;
        // a folder (local, remote, archive, USB) leaves the order open; other classes give theirs
        boolean folder = PathUtils2.isLocalPath(url) || PathUtils2.isBrowsablePath(url);
        try {
            BaseFile dir = BaseFile.createInstance(url);
            if (dir == null) {
                error = url;
            } else {
                List children = dir.list(null, null);
                if (children == null) {
                    error = getContext().getString(R.string.file_no_exist);
                } else {
                    files.addAll(children);
                    if (folder && App.mainController != null) {
                        App.mainController.setHistory(Collections.singletonList(dir));
                    }
                }
            }
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
        }
        if (folder) {
            Collections.sort(files, (a, b) -> a.isDir() != b.isDir() ? (a.isDir() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
        }
        emptyView.setText(error != null ? error : "");
        applyFilter();
    }

    public void refresh() {
        if (pagePlugin != null) {
            pagePlugin.onResume();
        } else if (url != null) {
            open(url, null);
        }
    }

    /** Shows list in its own order, a list that no path gives (the files opened lately). */
    public void show(List<BaseFile> list) {
        open(null, null); // empties the page
        files.addAll(list);
        applyFilter();
    }

    public void setFilter(ItemFilter filter) {
        this.filter = filter;
        applyFilter();
    }

    void applyFilter() {
        shown.clear();
        for (BaseFile f : files) {
            if (filter == null || filter.accept(f)) {
                shown.add(f);
            }
        }
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public BaseFile getItem(int position) {
                return shown.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    v = rows.createView(parent);
                    v.setTag(R.id.file_row_holder, rows.createViewHolder(v));
                }
                rows.bind((FileViewHolder) v.getTag(R.id.file_row_holder), shown.get(position));
                boolean mark = highlighted != null && highlighted.equals(shown.get(position).getAbsolutePath());
                v.setBackgroundColor(mark ? 0xFFFFF59D : Color.TRANSPARENT);
                return v;
            }
        });
    }

    /** Marks the entry of path and scrolls to it. */
    public boolean highlight(String path) {
        highlighted = path;
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getAbsolutePath().equals(path)) {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                listView.setSelection(i);
                return true;
            }
        }
        return false;
    }

    public void scrollBy(int dy) {
        listView.smoothScrollBy(dy, 0);
    }

    void click(BaseFile f) {
        GalnoNoMainUI ui = GalnoNoMainUI.getInstance();
        if (f.isDir() && ui != null && ui.containerManager.getCurrent() == this) {
            // the main window's path bar and current url follow its current page
            ui.openUrl(f.getPath(), null);
        } else if (f.isDir()) {
            open(f.getPath(), null);
        } else if (App.mainController != null) {
            App.mainController.setRecent(Collections.singletonList(f));
            App.mainController.setShown(f.getAbsolutePath(), false);
        }
    }
}
