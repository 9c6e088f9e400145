/*
 * Shows one remote account (FTP, WebDAV, SMB or netdisk) as a home item and as a browsable page.
 * The current BaseFile drives everything. buildFileItem turns its path and per-protocol config
 * into an ItemInfo, which getCurrentItem caches until refreshFileItem. The page is built lazily by
 * initMenu, which setPageInfo, open and getMenuView each call first. A netdisk account without
 * credentials uses a placeholder user name in its path. Opening such a path, or a page load result
 * of -2 on a netdisk page, starts an OAuth dialog whose callback swaps in the real file. Rename,
 * edit, delete and logout actions come from both the page action bar and the home menu view.
 */
package remote;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.galnono.android.AppSettings;
import com.galnono.android.dialog.ConfirmDialog;
import com.galnono.android.dialog.InputDialog;
import com.galnono.android.file.fv.netdisk.OAuthLoginDialog;
import com.galnono.android.plugin.ActionItem;
import com.galnono.android.plugin.HomeViewPlugin;
import com.galnono.android.plugin.PluginItem;
import com.galnono.android.plugin.ViewPlugin;
import com.galnono.android.webdav.WebdavConfig;

import ftp.FtpConfig;

import listeners.PageLoadListener;

import pageinfo.PageInfo;

import pages.BasePage;
import pages.BasePagePlugin;

import app.smb.SmbConfig;

import java.util.ArrayList;
import java.util.List;

import app.files.DrawableUtils;
import app.files.FileOptions;
import app.files.Logger;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;
import app.filecache.FileCacheManager;
import app.filecache.FileEntry;
import app.vfs.BaseFile;
import app.vfs.FileItem;
import app.vfs.HttpOpenableFile;

import menu.ViewHelper;


public class RemoteFilePlugin extends BasePagePlugin {

    /**
     * Null until initMenu and again after onDestroy; a later entry point builds a fresh page.
     */
    RemoteFilePage page = null;
    /**
     * Current account file. It is reassigned by the load listener, the login callback and rename,
     * and each change needs refreshFileItem for the cached item to follow.
     */
    BaseFile file = null;
    /**
     * Last options passed to open, reused when a page load starts a netdisk login.
     */
    private FileOptions requestParams;
    /**
     * Set here only in the constructor, so it keeps the first path even after file changes.
     */
    public String absolutePath = null;
    /**
     * Lazily built home item; see getCurrentItem.
     */
    private PluginItem.ItemInfo fileItem = null;

    PageInfo pathInfo;

    private Context context;

    /**
     * Clears the stored display name and the file cache for the path's server key, then the config
     * for whichever of FTP, WebDAV or SMB matches. A netdisk path matches none of these, so only
     * the name and cache are cleared.
     */
    public static void removeConfig(BaseFile file, PluginItem.ItemInfo item) {
        AppSettings.getInstance().removeAccountName(file.getAbsolutePath());
        String serverKey = PathUtils2.getServerKey(file.getAbsolutePath());
        app.filecache.FileCacheManager.getInstance().removeServer(serverKey);
        if (PathUtils2.isFtpPath(file.getAbsolutePath())) {
            FtpConfig.remove(file.getAbsolutePath());
            com.galnono.android.App.controller.setNotice("ftpCfgs", false);
        } else if (PathUtils2.isWebdavPath(file.getAbsolutePath())) {
            WebdavConfig.removeCfg(file.getAbsolutePath());
            com.galnono.android.App.controller.setNotice("webdavCfgs", false);
        } else if (PathUtils2.isSmbPath(file.getAbsolutePath())) {
            SmbConfig.remove(file.getAbsolutePath());
            com.galnono.android.App.controller.setNotice("smbCfgs", false);
        }
    }

    /**
     * Title precedence: the config's display name if a config exists, else the host name for FTP
     * and WebDAV, else the file name. SMB without a config keeps the file name. Paths of any other
     * kind get the fallback colour.
     */
    public static PluginItem.ItemInfo buildFileItem(BaseFile file) {
        PluginItem.ItemInfo itemInfo = new PluginItem.ItemInfo();
        itemInfo.enabled = true;
        itemInfo.path = file.getAbsolutePath();
        itemInfo.visible = true;
        // The file must be an HttpOpenableFile, or this cast throws.
        itemInfo.iconId = ((HttpOpenableFile) file).getTypeIcon();
        itemInfo.title = file.getName();
        itemInfo.clickable = true;
        if (PathUtils2.isFtpPath(file.getAbsolutePath())) {
            itemInfo.color = 0xFF0288D1;
            itemInfo.title = PathUtils2.getHostName(itemInfo.path);
            FtpConfig cfg = FtpConfig.get(file.getAbsolutePath());
            if (cfg != null) {
                itemInfo.title = cfg.displayName;
            }
        } else if (PathUtils2.isWebdavPath(file.getAbsolutePath())) {
            WebdavConfig cfg = WebdavConfig.getCfg(file.getAbsolutePath());
            // When cfg.isYandex is true, the colour matches the fallback branch's colour.
            itemInfo.color = cfg != null && cfg.isYandex ? 0xFFE4E4E4 : 0xFF689F38;
            itemInfo.title = PathUtils2.getHostName(itemInfo.path);
            if (cfg != null)
                itemInfo.title = cfg.showName;
        } else if (PathUtils2.isSmbPath(file.getAbsolutePath())) {
            itemInfo.color = 0xFFC2185B;
            SmbConfig smbInfo = SmbConfig.get(file.getAbsolutePath());
            if (smbInfo != null)
                itemInfo.title = smbInfo.displayName;
        } else {
            itemInfo.color = 0xFFE4E4E4;
        }
        // Records which plugin class the host should create for this item.
        itemInfo.pluginClass = RemoteFilePlugin.class;
        return itemInfo;
    }

    public RemoteFilePlugin(Context context, BaseFile file) {
        this.context = context;
        absolutePath = file.getAbsolutePath();
        this.file = file;
    }

    /**
     * Builds the page only once while it exists. Actions are matched by their localized label, so
     * these strings must match the ones RemoteMenuWidget.buildActions adds.
     */
    private void initMenu() {
        if (page == null) {
            page = new RemoteFilePage(context);
            page.setActionListener(new ActionItem.OnActionListener() {

                @Override
                public void onActionClick(View v, String optionStr) {
                    if (optionStr.equals(ResourceHelper.getString(R.string.netdisk_logout))) {
                        // Also dismisses the page, because logout is true.
                        createFakeAccount(true);
                    } else if (optionStr.equals(ResourceHelper.getString(R.string.action_rename))) {
                        showRenameDialog(v);
                    } else if (optionStr.equals(ResourceHelper.getString(R.string.action_delete))) {
                        // On confirm, closes the dialog, hands the current item to the
                        // controller's onItemLongPress, then dismisses the page.
                        ConfirmDialog alertDialog = new ConfirmDialog(com.galnono.android.App.uiContext, ResourceHelper.getString(R.string.action_delete),
                                ResourceHelper.getString(R.string.delete_confirm) + "\n" + getCurrentItem().title,
                                ViewHelper.getUiCreator(v));
                        alertDialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                com.galnono.android.App.controller.onItemLongPress(getCurrentItem());
                                com.galnono.android.App.controller.dismiss();
                            }
                        });
                        alertDialog.setDefaultNegativeButton();
                        alertDialog.show();
                    } else if (optionStr.equals(ResourceHelper.getString(R.string.action_edit))) {
                        com.galnono.android.App.controller.editServer(file.getAbsolutePath(), ViewHelper.getUiCreator(v));
                    }
                }
            });
            page.listView.setLoadListener(new PageLoadListener() {
                @Override
                public void onLoadStart(String pageId) {

                }

                @Override
                public void onItemChanged(String pageId, FileItem item, List oldItems) {
                }

                @Override
                public void onLoaded(String pageId, int ret) {
                    // Moves to a fresh placeholder path and makes it the current file before
                    // rebuilding the item, because createNetdisk reads file.getName(). The page id
                    // supplies the netdisk type.
                    if (ret == -2 && PathUtils2.isNetdiskPath(pageId)) {
                        String fakeFile = createFakeAccount(false);
                        file = BaseFile.createInstance(fakeFile);
                        refreshFileItem();
                        createNetdisk(requestParams, pageId);
                    }
                }
            });
        }
    }

    /**
     * The user name becomes the marker plus the current time, so each placeholder path is unique.
     * The display name moves to the new path, and the home item is replaced. If logout is set, the
     * page closes. The old path's cache entry and all WebView cookies, not just this service's,
     * are removed. The file field is not changed here: the caller reassigns it and refreshes the item.
     */
    private String createFakeAccount(boolean logout) {
        String newFile = PathUtils2.replaceUserName(file.getAbsolutePath(),
                        "**%%FOOVIEW_FAKE_USERNAME**%%" + System.currentTimeMillis());
        String title = file.getName();

        // The title is read before the account-name entries move, so the new path keeps the old
        // display name.
        AppSettings.getInstance().removeAccountName(file.getAbsolutePath());
        AppSettings.getInstance().setAccountName(newFile, title);

        // The cached item is not refreshed here, so getCurrentItem returns the item for the old
        // path, which is the one being replaced.
        com.galnono.android.App.controller.swapItems(getCurrentItem(), RemoteFilePlugin.buildFileItem(BaseFile.createInstance(newFile)));
        if (logout)
            com.galnono.android.App.controller.dismiss();

        // Looks up the cache by the old path, since file has not changed yet.
        FileEntry entry = FileCacheManager.getInstance().getFile(file.getAbsolutePath());
        if (entry != null) {
            FileCacheManager.getInstance().deleteFile(entry);
        }

        // Removal is asynchronous and its callback only logs; flush then writes the cookie store
        // to persistent storage.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                Logger.debug("FooRemotePlugin", "remove cooke " + aBoolean);
            }
        });
        CookieManager.getInstance().flush();
        return newFile;
    }

    /**
     * Needs the page to exist for its view. Both callers run after initMenu. The callback keeps
     * params, so a successful login reopens the page with them.
     */
    private void createNetdisk(FileOptions params, String pageId) {
        OAuthLoginDialog dlg = new OAuthLoginDialog(context, PathUtils2.getNetdiskType(pageId),
                file.getName(),
                new DiskCreateCallback(this, params),
                ViewHelper.getUiCreator(page.getView()));
        dlg.show();
    }

    private void showRenameDialog(View v) {
        final String oldName = getCurrentItem().title;
        final InputDialog dlg = new InputDialog(com.galnono.android.App.uiContext, ResourceHelper.getString(R.string.action_rename),
                oldName, ViewHelper.getUiCreator(v));
        // Preselects from the start up to the length of the name without its extension, so typing
        // replaces the base name.
        dlg.getEditText().setSelection(0, PathUtils2.getNameWithoutExtension(oldName).length());

        dlg.setPositiveButton(R.string.button_confirm,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String newName = dlg.getInputText().trim();
                        // Blank or whitespace-only input returns early and leaves the dialog open.
                        if (TextUtils.isEmpty(newName))
                            return;
                        // An unchanged name skips the updates but still closes the dialog and sets
                        // the page title.
                        if (!newName.equals(oldName)) {
                            if (PathUtils2.isNetdiskPath(file.getAbsolutePath())) {
                                // Only netdisk names are stored in AppSettings under the path;
                                // other kinds rely on file.setName. For those, buildFileItem still
                                // prefers a config display name when one exists.
                                AppSettings.getInstance().setAccountName(file.getAbsolutePath(), newName);
                            }

                            file.setName(newName);
                            // Swaps the old cached item first, then rebuilds the cache, then
                            // updates the home view title.
                            com.galnono.android.App.controller.swapItems(getCurrentItem(), buildFileItem(file));

                            refreshFileItem();
                            refreshItem();


                        }
                        dlg.dismiss();
                        if (page != null)
                            page.setTitle(newName);
                    }
                });

        dlg.setDefaultNegativeButton();
        dlg.show();
    }

    private void refreshItem() {
        try {
            // pluginView is null until buildMenu runs; the resulting exception is printed and
            // ignored.
            pluginView.setTitle(buildFileItem(file).title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isBackHandled() {
        if (page == null)
            return false;
        return page.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (page != null)
            page.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActionSelected(int actionId, FileOptions requestParams) {
        if (page != null)
            page.onActionSelected(actionId, requestParams);
    }


    @Override
    public void onResume() {
        if (page != null)
            page.onResume();
    }

    @Override
    public void onDestroy() {
        // Dropping the page lets the next setPageInfo, open or getMenuView build a new one with
        // fresh listeners.
        if (page != null) {
            page.onDestroy();
            page = null;
        }
    }

    @Override
    public void setPageInfo(PageInfo info) {
        // Must run first, because the next steps use page.
        initMenu();
        this.pathInfo = info;
        page.setPageInfo(info);
    }


    @Override
    public int open(FileOptions params) {
        initMenu();
        // Saved for the load listener, which may start a login later.
        this.requestParams = params;
        keyword = context.getString(R.string.file_plugin_keyword);
        String path = file.getAbsolutePath();
        String username = PathUtils2.getUserName(path);
        // A placeholder account opens the page with null options after starting login, for netdisk
        // paths only. A real account whose options lack a url opens at the account's own path.
        if (username != null && username.startsWith("**%%FOOVIEW_FAKE_USERNAME**%%")) {
            if (PathUtils2.isNetdiskPath(path)) {
                createNetdisk(params, path);
            }
            return page.open(null);
        } else {
            if (DrawableUtils.isEmpty(params.getString("url", null)))
                params.putString("url", file.getAbsolutePath());
            return page.open(params);
        }
    }


    @Override
    public BasePage getPageView() {
        return page;
    }


    @Override
    public String getTitle() {
        // Needs a page, so it is valid only after an entry point has run and before onDestroy.
        return page.getTitle();
    }


    /**
     * Set by buildMenu; refreshItem and onRefresh write through it.
     */
    private HomeViewPlugin pluginView;

    @Override
    public ViewPlugin buildMenu(ViewGroup viewGroup) {
        // Each call creates a new view and replaces the previous one.
        pluginView = new HomeViewPlugin();
        pluginView.setListener(new HomeViewPlugin.ItemHost() {

            @Override
            public void onAction(FileOptions o) {
                refreshItem();
            }

            @Override
            public List getMenuItems() {
                List list = new ArrayList();
                if (PathUtils2.isNetdiskPath(file.getAbsolutePath())) {
                    list.add(new ActionItem(ResourceHelper.getString(R.string.action_rename), new ActionItem.OnActionListener() {
                        @Override
                        public void onActionClick(View v, String optionStr) {
                            showRenameDialog(v);
                        }
                    }));
                } else {
                    list.add(new ActionItem(ResourceHelper.getString(R.string.action_edit), new ActionItem.OnActionListener() {
                        @Override
                        public void onActionClick(View v, String optionStr) {
                            com.galnono.android.App.controller.editServer(file.getAbsolutePath(), ViewHelper.getUiCreator(v));
                        }
                    }));
                }
                list.add(new ActionItem(ResourceHelper.getString(R.string.action_delete), new ActionItem.OnActionListener() {
                    @Override
                    public void onActionClick(View v, String optionStr) {
                        PluginItem.showDeleteConfirm(ViewHelper.getUiCreator(v), getCurrentItem().title, new Runnable() {
                            @Override
                            public void run() {
                                com.galnono.android.App.controller.onItemLongPress(getCurrentItem());
                                com.galnono.android.App.controller.onEventAt(201, null);
                            }
                        });
                    }
                }));
                return list;
            }


            @Override
            public void onRefresh() {
                // Source of the right-hand text. FTP and SMB use the config user. WebDAV uses the
                // user when isYandex, otherwise the host. Any other path uses the account name
                // taken from the path.
                String username = null;
                if (PathUtils2.isFtpPath(file.getAbsolutePath())) {
                    FtpConfig cfg = FtpConfig.get(file.getAbsolutePath());
                    if (cfg != null) {
                        username = cfg.getUserName();
                    }
                } else if (PathUtils2.isWebdavPath(file.getAbsolutePath())) {
                    WebdavConfig cfg = WebdavConfig.getCfg(file.getAbsolutePath());
                    if (cfg != null) {
                        username = cfg.isYandex ? cfg.getUser() : cfg.getHost();
                    }
                } else if (PathUtils2.isSmbPath(file.getAbsolutePath())) {
                    SmbConfig smbInfo = SmbConfig.get(file.getAbsolutePath());
                    if (smbInfo != null) {
                        username = smbInfo.getUserName();
                    }
                } else
                    username = PathUtils2.getAccountName(file.getAbsolutePath());

                // With no config or an empty name, falls back to the home item's title.
                if (DrawableUtils.isNullOrEmpty(username)) {
                    username = getCurrentItem().title;
                }

                // A name with the placeholder marker shows as blank rather than exposing the
                // marker.
                if (!DrawableUtils.isNullOrEmpty(username) && username.startsWith("**%%FOOVIEW_FAKE_USERNAME**%%"))
                    username = "";

                pluginView.setRightText(username);
            }

        });
        pluginView.setParentView(viewGroup);
        return pluginView;
    }


    @Override
    public PageInfo getPageInfo() {
        return pathInfo;
    }

    @Override
    public PluginItem.ItemInfo getCurrentItem() {
        // Stays cached until refreshFileItem, so code that changes file must call refreshFileItem
        // or the item goes stale.
        if (fileItem == null)
            fileItem = buildFileItem(file);
        return fileItem;
    }


    @Override
    public PluginItem.MenuItem getMenuView(int type) {
        // Only menu type 0 is supported; it builds the page if needed and returns null otherwise.
        if (type == 0) {
            initMenu();
            return page.createMenu(type, host);
        }
        return null;
    }

    /**
     * Package-private so the login callback classes can rebuild the cached item.
     */
    final void refreshFileItem() {
        fileItem = buildFileItem(file);
    }
}
