package com.galnono.android.galnono;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.galnono.android.App;
import com.galnono.android.AppSettings;
import com.galnono.android.webdav.WebdavConfig;
import com.galnono.android.plugin.HomeViewPlugin;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.PluginManager;
import com.galnono.android.plugin.ViewPlugin;

import java.util.ArrayList;
import java.util.List;

import app.actions.AppPlugin;
import app.files.PathUtils2;
import app.ftp.FtpServer;
import app.smb.SmbConfig;
import app.showversion.ShowVersionPlugin;
import app.vfs.BaseFile;

import bookmark.BookmarkPlugin;

import menu.TaskContext;

import remote.RemoteFilePlugin;
import app.files.FileOptions;

/**
 * The home of the main window: one tile per plug-in. The built-in tiles (app settings, version,
 * bookmarks) come first, then one tile per saved server, then the items added through
 * PluginManager. Hidden items get no tile.
 */
public class PluginArea extends LinearLayout {
    final List<ViewPlugin> tiles = new ArrayList<>();

    public PluginArea(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public List<ViewPlugin> getTiles() {
        return tiles;
    }

    /** Builds the tiles again; with all set also the built-in ones' views are made anew. */
    public void reload(boolean all, Object options) {
        for (ViewPlugin t : tiles) {
            t.release();
        }
        tiles.clear();
        removeAllViews();
        addTile(new AppPlugin(), AppPlugin.getSettingItem(getContext()));
        addTile(new ShowVersionPlugin(), ShowVersionPlugin.getVersionItem(getContext()));
        BookmarkPlugin bookmarks = new BookmarkPlugin();
        if (BookmarkPlugin.getInstance(getContext()).enabled) {
            add(bookmarks.createView(this), null);
        }
        List<String> servers = new ArrayList<>();
        for (FtpServer server : FtpServer.getAll()) {
            servers.add(server.url);
        }
        for (SmbConfig server : SmbConfig.getConfigs()) {
            servers.add(server.url);
        }
        for (WebdavConfig server : WebdavConfig.getConfigs()) {
            servers.add(server.url);
        }
        // the saved net-disk accounts (RemoteFilePlugin gives their tiles a rename entry)
        for (BaseFile disk : AppSettings.getInstance().getNetDiskList()) {
            if (PathUtils2.isNetdiskPath(disk.getAbsolutePath())) {
                servers.add(disk.getAbsolutePath());
            }
        }
        for (String url : servers) {
            BaseFile file = BaseFile.createInstance(url);
            if (file != null) {
                RemoteFilePlugin remote = new RemoteFilePlugin(getContext(), file);
                PluginItem.ItemInfo info = remote.getCurrentItem();
                // PluginHost.onItemLongPress removes a server tile's record by its key.
                info.key = info.path;
                ViewPlugin tile = remote.buildMenu(this);
                add(tile, info);
                // The tile's icon opens the server's page on top of the main window's pages;
                // App.controller.dismiss (after a log-out or delete) closes it again.
                ((HomeViewPlugin) tile).setIconClickListener(v -> {
                    info.setOpened(true);
                    FileOptions page = new FileOptions();
                    page.set("plugin", remote);
                    GalnoNoMainUI ui = GalnoNoMainUI.getInstance();
                    ui.containerManager.add(new ContentContainerUI(getContext()));
                    ui.openUrl(file.getAbsolutePath(), page);
                });
            }
        }
        for (Object o : PluginManager.getPlugins(false, false)) {
            PluginItem.ItemInfo info = (PluginItem.ItemInfo) o;
            HomeViewPlugin tile = new HomeViewPlugin();
            tile.setParentView(this);
            add(tile, info);
        }
    }

    /** Refreshes every tile: its view is applied again from its item. */
    public void refresh(boolean content, boolean preload, boolean thumbnails, boolean all, TaskContext task) {
        for (int i = 0; i < tiles.size(); i++) {
            tiles.get(i).getContentView();
        }
        if (all && App.mainController != null) {
            App.mainController.refresh2();
        }
    }

    void addTile(PluginItem plugin, PluginItem.ItemInfo info) {
        add(plugin.createView(this), info);
    }

    void add(ViewPlugin tile, PluginItem.ItemInfo info) {
        if (tile == null || info != null && !info.visible) {
            return;
        }
        if (info != null) {
            // The older Info version names the icon iconRes, the tile reads iconId.
            if (info.iconId == 0) {
                info.iconId = info.iconRes;
            }
            tile.setItemInfo(info);
        }
        View view = tile.getContentView();
        if (view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        tiles.add(tile);
    }
}
