package com.galnono.android.galnono;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.plugin.PluginItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.files.FileOptions;
import app.vfs.BaseFile;

import filters.ItemFilter;

/**
 * One page of the main window: the listing of a path opened through BaseFile.createInstance,
 * folders first. A click on a folder opens it in this page; a click on a file asks the main
 * controller to open it with an app. Each opened folder goes to the history.
 */
public class ContentContainerUI extends FrameLayout {
    final ListView listView;
    final TextView emptyView;
    final List<BaseFile> files = new ArrayList<>();
    final List<BaseFile> shown = new ArrayList<>();
    PluginItem currPlugin;
    String url;
    ItemFilter filter;
    String highlighted;

    public ContentContainerUI(Context context) {
        super(context);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setPadding(24, 24, 24, 24);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.setOnItemClickListener((parent, view, position, id) -> click(shown.get(position)));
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

    /** Lists url; options may name a plug-in page ("plugin"), which this page then shows. */
    public void open(String url, FileOptions options) {
        this.url = url;
        files.clear();
        String error = null;
        try {
            BaseFile dir = BaseFile.createInstance(url);
            if (dir == null) {
                error = url;
            } else {
                List children = dir.list(null, null);
                if (children != null) {
                    files.addAll(children);
                }
                if (App.mainController != null) {
                    App.mainController.setHistory(Collections.singletonList(dir));
                }
            }
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
        }
        Collections.sort(files, (a, b) -> a.isDir() != b.isDir() ? (a.isDir() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        emptyView.setText(error != null ? error : "");
        applyFilter();
    }

    public void refresh() {
        if (url != null) {
            open(url, null);
        }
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
        List<String> names = new ArrayList<>();
        for (BaseFile f : shown) {
            names.add(f.isDir() ? f.getName() + "/" : f.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextColor(Color.BLACK);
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
                ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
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
        if (f.isDir()) {
            open(f.getAbsolutePath(), null);
        } else if (App.mainController != null) {
            App.mainController.setRecent(Collections.singletonList(f));
            App.mainController.setShown(f.getAbsolutePath(), false);
        }
    }
}
