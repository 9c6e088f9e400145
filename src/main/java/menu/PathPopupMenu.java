/*
 * Builds a popup list of places to jump to and reports the chosen path and title to a
 * PathSelectListener. show puts a title row for the current path first. buildMenuItems then adds
 * optional sections according to the enable flags, followed by the chain of ancestors of the
 * parent path from buildPathChain. Some rows open a second list through showFolderItems, which
 * reuses the same popup and the anchor views saved by show, so show must run before any such row
 * is clicked. Every selection ends in notifySelected, which calls the listener and dismisses the
 * popup.
 */
package menu;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.AppSettings;
import com.galnono.android.plugin.PopupItem;
import com.galnono.android.webdav.WebdavConfig;

import java.util.ArrayList;
import java.util.List;

import app.files.DrawableUtils;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;
import app.files.Toast;
import app.vfs.BaseFile;
import app.vfs.BookmarkFile;
import app.vfs.NetdiskFile;
import app.vfs.StorageException;
import ftp.FtpUtils;
import usb.UsbFile;

public class PathPopupMenu {
    /**
     * Receives the path and display title of the row the user picked, before the popup is
     * dismissed.
     */
    public interface PathSelectListener {
        void onPathSelected(String path, String title);
    }

    /**
     * Path of the title row, set through setPath or setPathAndTitle before show; show also takes
     * its parent as the start of the path chain.
     */
    private String currentPath = null;
    private String title;
    /**
     * Created once from the factory; every method of this class that uses it checks it for null
     * first.
     */
    private ListPopup popup = null;
    private boolean localItemsEnabled = true;
    private boolean deviceListEnabled = true;
    private PathSelectListener listener;
    private boolean bookmarkEnabled = false;
    private boolean copyHistoryEnabled = false;
    private boolean clipboardEnabled = false;
    private boolean noteEnabled = false;
    private boolean pathChainEnabled = true;
    private boolean showHiddenFiles = true;
    private boolean fixBaiduPath = false;
    private boolean openedWindowEnabled = false;
    /**
     * Saved by show so showFolderItems can reopen the popup at the same place when a row opens a
     * sub-list.
     */
    private View anchorView;
    private View anchorFallbackView;

    public PathPopupMenu(MenuFactory factory) {
        popup = factory.createListPopup(App.context);
    }

    /**
     * Appends one entry per segment of path to list, each being the prefix plus all segments up to
     * that one, and the bare segment to titleList. Leading slashes move into the prefix one at a
     * time and a single trailing slash is dropped, so "/a/b/" with prefix "" gives paths "/a",
     * "/a/b" and titles "a", "b". A null path or prefix, or nothing left after trimming, adds no
     * entries.
     */
    private void appendPathSegments(String path, List<String> list, List<String> titleList, String prefix) {
        if (path == null || prefix == null)
            return;

        if (path.startsWith("/")) {
            appendPathSegments(path.substring(1), list, titleList, prefix + "/");
            return;
        }

        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        if ("".equals(path))
            return;

        StringBuilder pathBuilder = new StringBuilder(prefix);

        String[] parts = path.split("/");
        for (int i = 0; i < parts.length; i++) {
            pathBuilder.append(parts[i]);
            titleList.add(parts[i]);
            list.add(pathBuilder.toString());
            // A slash goes only between segments, so no built entry ends with one.
            if (i != parts.length - 1)
                pathBuilder.append("/");
        }
    }

    /**
     * Replaces the popup content with one row per file and shows it again at the saved anchors; a
     * click reports that file's absolute path with the row's text. Bookmark entries, and paths of
     * no recognized remote scheme, keep the favorite-folder icon, while other entries get an icon
     * matching their scheme. Each row shows the file's display path as its description. Any
     * exception is printed and ends the update.
     */
    private void showFolderItems(List<BaseFile> files) {
        try {
            if (popup == null)
                return;
            List<PopupItem> items = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                final String path = files.get(i).getAbsolutePath();
                String title = files.get(i).getName();
                int icon = R.drawable.folder_favorite;
                String summary = files.get(i).getDisplayPath();
                if(!(files.get(i) instanceof BookmarkFile)) {
                    if (PathUtils2.isNetdiskPath(path)) {
                        // The cast relies on createInstance returning a NetdiskFile for netdisk
                        // paths; a non-positive icon id keeps the default icon.
                        int res = ((NetdiskFile)BaseFile.createInstance(path)).getTypeIcon();
                        if (res > 0)
                            icon = res;
                    } else if (PathUtils2.isFtpPath(path)) {
                        icon = FtpUtils.isSftp(path) ? R.drawable.folder_sftp : R.drawable.folder_ftp;
                    } else if (PathUtils2.isWebdavPath(path)) {
                        WebdavConfig cfg = WebdavConfig.getCfg(path);
                        icon = cfg != null && cfg.isYandex ? R.drawable.home_yandex : R.drawable.folder_webdav;
                    } else if (PathUtils2.isSmbPath(path)) {
                        icon = R.drawable.folder_samba;
                    }
                }
                PopupItem item = new PopupItem(title, ResourceHelper.getDrawable(icon), new PopupItem.OnItemClickListener() {

                    @Override
                    public void onItemClick(View v, String text) {
                        notifySelected(path, text);
                    }

                });
                item.setDescription(summary);
                items.add(item);
            }
            popup.setItems(items);
            popup.show(anchorView, anchorFallbackView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills pathList and titleList in parallel with the steps from the root down to path, each
     * pair becoming one clickable row. Null, empty and "/" add nothing. Local paths split on
     * slashes, remote paths get their root plus the segments of the relative part, and bookmark,
     * zip and workflow paths are split by their own scheme. Any other kind of path adds nothing.
     * The lists are appended to, never cleared.
     */
    public void buildPathChain(String path, List<String> pathList, List<String> titleList) {
        if (path == null || "".equals(path) || "/".equals(path))
            return;

        if (PathUtils2.isLocalPath(path)) {
            if (path.startsWith("/")) {
                appendPathSegments(path.substring(1), pathList, titleList, "/");
                return;
            }

            appendPathSegments(path, pathList, titleList, "");
            return;
        }

        // For a remote path the relative part's first character is dropped before splitting, so it
        // is expected to start with a slash. Each segment step then gets the text before the
        // relative part's last occurrence put in front, and the root path is inserted first with
        // "/" as its title. For a relative part "/x/y" the steps are root, prefix+"/x",
        // prefix+"/x/y".
        if (PathUtils2.isRemotePath(path)) {
            try {
                String subPath = PathUtils2.getRelativePath(path);
                if (!DrawableUtils.isEmpty(subPath) && !"/".equals(subPath)) {
                    appendPathSegments(subPath.substring(1), pathList, titleList, "/");
                    String prefix = path.substring(0, path.lastIndexOf(subPath));
                    for (int i = 0; i < pathList.size(); i++) {
                        pathList.set(i, prefix + pathList.get(i));
                    }
                    pathList.add(0, PathUtils2.getRootPath(path));
                    titleList.add(0, "/");
                    return;
                }
                // no sub path: only the root entry, when there is something after the scheme
                int index = path.indexOf("://") + 3;
                if (path.length() > index) {
                    pathList.add(0, PathUtils2.getRootPath(path));
                    titleList.add(0, "/");
                }
                return;
            } catch (Exception e) {
                return;
            }
        }

        if (PathUtils2.isBookmarkPath(path)) {
            if (!DrawableUtils.isEmpty(path)) {
                String pathText = path.substring("bookmark://".length());
                if (pathText.endsWith("/"))
                    pathText = pathText.substring(0, pathText.length() - 1);

                if (!DrawableUtils.isEmpty(pathText)) {
                    int pos = pathText.indexOf("/");

                    while (pos > 0) {
                        String subPath = "bookmark://" + pathText.substring(0, pos);
                        pathList.add(subPath);
                        String subTitle = PathUtils2.getPathName(subPath);
                        titleList.add(subTitle);
                        // The search resumes just after the slash it found; -1 ends the loop.
                        pos++;
                        pos = pathText.indexOf("/", pos);
                    }

                    pathList.add("bookmark://" + pathText);
                    titleList.add(PathUtils2.getPathName(pathText));
                }
            }
            pathList.add(0, "bookmark://");
            titleList.add(0, ResourceHelper.getString(R.string.favorite));
        } else if (PathUtils2.isZipPath(path)) {
            String pathText = path.substring("zip://".length());
            if (DrawableUtils.isBlank(pathText))
                return;

            String[] parts = pathText.split("/");
            if (parts == null || parts.length == 0)
                return;

            StringBuilder pathBuilder = new StringBuilder("zip://");
            for (int i = 0; i < parts.length; i++) {
                if (i > 0)
                    pathBuilder.append("/");
                pathBuilder.append(parts[i]);
                pathList.add(pathBuilder.toString());
                if (i == 0)
                    titleList.add(PathUtils2.getPathName(Uri.decode(parts[i])));
                else
                    titleList.add(parts[i]);
            }
        } else if (PathUtils2.isWorkflowPath(path)) {
            String pathText = path.substring("workflow://".length());
            if (DrawableUtils.isBlank(pathText))
                return;

            // The workflow root alone gives a single step, titled with the custom task string.
            if (pathText.equals("/")) {
                pathList.add(path);
                titleList.add(ResourceHelper.getString(R.string.custom_task));
                return;
            }

            String[] parts = pathText.split("/");
            if (parts == null || parts.length == 0)
                return;

            StringBuilder pathBuilder = new StringBuilder("workflow://");
            for (int i = 0; i < parts.length; i++) {
                if (i > 0)
                    pathBuilder.append("/");
                pathBuilder.append(parts[i]);
                pathList.add(pathBuilder.toString());
                if (i == 0)
                    titleList.add(ResourceHelper.getString(R.string.custom_task));
                else
                    titleList.add(parts[i]);
            }
        }
    }

    /**
     * Builds the rows shown under the title in this order: local storage, network locations,
     * opened windows, bookmark folders, clipboard, note, last copy folder, and then the path chain
     * of parentPath. Each section appears only when its flag is set, and some also need data to
     * exist. The popup itself is not touched here.
     */
    protected List<PopupItem> buildMenuItems(String parentPath) {
        List<PopupItem> items = new ArrayList<PopupItem>();
        if (localItemsEnabled) {
            // Local rows report the file's own name as the title rather than the clicked text.
            // External SD paths get their own icon, and USB paths take theirs from the file type.
            List<BaseFile> files = PathUtils2.getLocalStorageFiles(showHiddenFiles, false);
            for (int i = 0; i < files.size(); i++) {
                final String path = files.get(i).getAbsolutePath();
                final String name = files.get(i).getName();
                Drawable icon = null;
                if (PathUtils2.isLocalPath(path) && !PathUtils2.isNonStoragePath(path)) {
                    if (PathUtils2.isExternalSdPath(path)) {
                        icon = ResourceHelper.getDrawable(R.drawable.folder_exsd);
                    } else {
                        icon = ResourceHelper.getDrawable(R.drawable.folder_sd);
                    }
                } else if (PathUtils2.isUsbPath(path)) {
                    int res = ((UsbFile)BaseFile.createInstance(path)).getTypeIcon();
                    if (res > 0)
                        icon = ResourceHelper.getDrawable(res);
                }
                PopupItem item = new PopupItem(name, icon, new PopupItem.OnItemClickListener() {

                    @Override
                    public void onItemClick(View v, String text) {
                        notifySelected(path, name);
                    }

                });
                items.add(item);
            }
        }

        if (deviceListEnabled) {
            List<BaseFile> files = PathUtils2.getNetworkFiles();
            // When this flag is set, netdisk entries of the type checked below have their path
            // reset to that netdisk's root plus a trailing slash before any row is built from
            // them.
            if (fixBaiduPath) {
                for (BaseFile baiduFile : files) {
                    if (PathUtils2.isNetdiskPath(baiduFile.getAbsolutePath())) {
                        String type = PathUtils2.getNetdiskType(baiduFile.getAbsolutePath());
                        if (type != null && type.equals("baidu")) {
                            ((NetdiskFile)baiduFile).setPath(PathUtils2.getNetdiskRootPath(baiduFile.getAbsolutePath()) + "/");
                        }
                    }
                }
            }

            if (files.size() >= 1) {
                // more than two locations are grouped under a single "network" entry
                if (files.size() > 2) {
                    // The group row opens the locations in a second list through showFolderItems.
                    items.add(new PopupItem(ResourceHelper.getString(R.string.network), ResourceHelper.getDrawable(R.drawable.key_icon_right), new PopupItem.OnItemClickListener() {

                        @Override
                        public void onItemClick(View v, String text) {
                            showFolderItems(files);
                        }

                    }));
                } else {
                    // With one or two locations, each gets its own row, using the same scheme
                    // icons as showFolderItems and the display path as its description.
                    for (int i = 0; i < files.size(); i++) {
                        final String path = files.get(i).getAbsolutePath();
                        final String name = files.get(i).getName();
                        Drawable icon = null;
                        if (PathUtils2.isNetdiskPath(path)) {
                            int res = ((NetdiskFile)BaseFile.createInstance(path)).getTypeIcon();
                            if (res > 0)
                                icon = ResourceHelper.getDrawable(res);
                        } else if (PathUtils2.isFtpPath(path)) {
                            icon = ResourceHelper.getDrawable(FtpUtils.isSftp(path) ? R.drawable.folder_sftp : R.drawable.folder_ftp);
                        } else if (PathUtils2.isWebdavPath(path)) {
                            WebdavConfig cfg = WebdavConfig.getCfg(path);
                            icon = ResourceHelper.getDrawable(cfg != null && cfg.isYandex ? R.drawable.home_yandex : R.drawable.folder_webdav);
                        } else if (PathUtils2.isSmbPath(path)) {
                            icon = ResourceHelper.getDrawable(R.drawable.folder_samba);
                        }
                        PopupItem item = new PopupItem(name, icon, new PopupItem.OnItemClickListener() {

                            @Override
                            public void onItemClick(View v, String text) {
                                notifySelected(path, name);
                            }
                        });
                        item.setDescription(files.get(i).getDisplayPath());
                        items.add(item);
                    }
                }
            }
        }

        // Opened windows other than the current path become a sub-list. Only local or browsable
        // paths that yield a file object are kept, and the row is added only if at least one
        // remains.
        if (openedWindowEnabled) {
            List<String> windowPaths = App.windowController.getOpenedWindowPaths();
            if (windowPaths.size() >= 1) {
                final List<BaseFile> availWindowFiles = new ArrayList<BaseFile>();
                for (int i = 0; i < windowPaths.size(); i++) {
                    String path = windowPaths.get(i);
                    if (currentPath.equals(path))
                        continue;
                    if (PathUtils2.isLocalPath(path) || PathUtils2.isBrowsablePath(path)) {
                        BaseFile bFile = BaseFile.createInstance(windowPaths.get(i));
                        if (bFile != null)
                            availWindowFiles.add(bFile);
                    }
                }

                if (availWindowFiles.size() > 0) {
                    items.add(new PopupItem(ResourceHelper.getString(R.string.opened_window), ResourceHelper.getDrawable(R.drawable.key_icon_right), new PopupItem.OnItemClickListener() {

                        @Override
                        public void onItemClick(View v, String text) {
                            showFolderItems(availWindowFiles);
                        }

                    }));
                }
            }

        }

        // Bookmarks are listed here only to decide whether the row appears, and listed again on
        // click so the sub-list reflects the bookmarks at that moment. The extras ask for folders
        // only, and for local folders only when the device list is off. A StorageException here
        // leaves the row out.
        if (bookmarkEnabled) {
            try {
                BaseFile bookmarkFile = BookmarkFile.createInstance("bookmark://");
                bookmarkFile.putExtra("bookmark_f_only", true);
                bookmarkFile.putExtra("bookmark_local_f_only", !isDeviceListEnabled());
                List<BaseFile> files =bookmarkFile.list();
                if (files.size() > 0) {
                    items.add(new PopupItem(ResourceHelper.getString(R.string.favorite) + " (" + ResourceHelper.getString(R.string.folder) + ")",
                            ResourceHelper.getDrawable(R.drawable.key_icon_right), new PopupItem.OnItemClickListener() {

                        @Override
                        public void onItemClick(View v, String text) {
                            try {
                                BaseFile bookmarkFile2 = BookmarkFile.createInstance("bookmark://");
                                bookmarkFile2.putExtra("bookmark_f_only", true);
                                bookmarkFile2.putExtra("bookmark_local_f_only", !isDeviceListEnabled());
                                List<BaseFile> files =bookmarkFile2.list();
                                if (files.size() > 0) {
                                    showFolderItems(files);
                                } else {
                                    // An empty list at click time shows a toast instead of an
                                    // empty sub-list.
                                    Toast.show(ResourceHelper.getString(R.string.favorite) + AppPaths.spaceText + ResourceHelper.getString(R.string.is_null), 1);
                                }
                            } catch (StorageException e) {
                                Toast.show(e.toString(), 1);
                            }
                        }
                    }));
                }
            } catch (StorageException e) {

            }
        }

        if (clipboardEnabled) {
            items.add(new PopupItem(ResourceHelper.getString(R.string.clipboard), ResourceHelper.getDrawable(R.drawable.folder_clipboard), new PopupItem.OnItemClickListener() {

                @Override
                public void onItemClick(View v, String text) {
                    notifySelected("clipboard://", text);
                }

            }));
        }

        if (noteEnabled && !App.noteDisabled) {
            items.add(new PopupItem(ResourceHelper.getString(R.string.note), ResourceHelper.getDrawable(R.drawable.folder_note), new PopupItem.OnItemClickListener() {

                @Override
                public void onItemClick(View v, String text) {
                    notifySelected("note://", text);
                }

            }));
        }

        if (copyHistoryEnabled) {
            // The last copy destination is read from settings and becomes one row titled with its
            // folder name. The row before it gets a divider when there is one.
            final String lastCopyDir = AppSettings.getInstance().getString("last_copy2_dir", null);
            if (!TextUtils.isEmpty(lastCopyDir)) {
                if (items.size() > 0)
                    items.get(items.size() - 1).setDivider(items.size() > 0);
                items.add(new PopupItem(PathUtils2.getPathName(lastCopyDir), ResourceHelper.getDrawable(R.drawable.folder_history), new PopupItem.OnItemClickListener() {

                    @Override
                    public void onItemClick(View v, String text) {
                        notifySelected(lastCopyDir, text);
                    }

                }));
            }
        }
        // Index of the last row before the path chain, -1 if there is none; used below to place
        // the divider between the two groups.
        int index = items.size() - 1;
        if (pathChainEnabled) {
            List<String> paths = new ArrayList<String>();
            List<String> titles = new ArrayList<String>();
            buildPathChain(parentPath, paths, titles);
            for (int i = 0; i < paths.size(); i++) {
                final String path = paths.get(i);
                String title = titles.get(i);
                // Indentation grows by two spaces per depth for up to five levels. The first step
                // is "|--", the third "    |--", and from the sixth step on the indent stays at
                // ten spaces.
                final StringBuilder indentSb = new StringBuilder();
                for (int j = 0; j < i && j < 5; j++) {
                    indentSb.append("  ");
                }
                indentSb.append("|--");

                items.add(new PopupItem(indentSb + title, new PopupItem.OnItemClickListener() {

                    @Override
                    public void onItemClick(View v, String text) {
                        if (listener != null)
                            notifySelected(path, text);
                    }

                }));
            }
        }

        // separate the path chain from the items above it
        if (index >= 0 && items.size() > (index + 1))
            items.get(index).setDivider(true);
        return items;
    }

    /**
     * The listener runs first, while the popup is still showing, and the popup is dismissed
     * afterwards; with no listener the popup is only dismissed.
     */
    protected void notifySelected(String path, String title) {
        if (listener != null)
            listener.onPathSelected(path, title);
        if (popup != null)
            popup.dismiss();
    }

    public void setBookmarkEnabled(boolean enable) {
        this.bookmarkEnabled = enable;
    }

    public void setClipboardEnabled(boolean enable) {
        this.clipboardEnabled = enable;
    }

    public void setOpenedWindowEnabled(boolean enable) {
        this.openedWindowEnabled = enable;
    }

    public void setCopyHistoryEnabled(boolean enable) {
        this.copyHistoryEnabled = enable;
    }

    public void setLocalItemsEnabled(boolean enable) {
        this.localItemsEnabled = enable;
    }

    public void setNoteEnabled(boolean enable) {
        this.noteEnabled = enable;
    }

    public void setPathChainEnabled(boolean enable) {
        this.pathChainEnabled = enable;
    }

    public void setDeviceListEnabled(boolean enable) {
        this.deviceListEnabled = enable;
    }

    public void setShowHiddenFiles(boolean show) {
        this.showHiddenFiles = show;
    }

    public void setPath(String path) {
        // The title is the name of the file object created for path, so createInstance must return
        // a non-null file here.
        setPathAndTitle(path, BaseFile.createInstance(path).getName());
    }

    public void setPathAndTitle(String path, String title) {
        currentPath = path;
        this.title = title;
    }

    public void setPopupLayout(int height, int width, int gravity) {
        if (popup != null)
            popup.setLayout(height, width, gravity);
    }

    public void setListener(PathSelectListener listener) {
        this.listener = listener;
    }

    public boolean isLocalItemsEnabled() {
        return localItemsEnabled;
    }

    public boolean isDeviceListEnabled() {
        return deviceListEnabled;
    }

    /**
     * Turns on the netdisk path rewrite that buildMenuItems applies before network rows are built.
     */
    public void setFixBaiduPathFlag(boolean fix) {
        fixBaiduPath = fix;
    }

    /**
     * Saves the anchors for later sub-lists and builds the rows from the parent of currentPath. It
     * then puts a title row for currentPath first, with a divider only when rows follow it. The
     * bookmark root gets only the title row. Exceptions are printed and the popup is not shown.
     */
    public void show(View anchor, View fallback) {
        if (popup == null)
            return;

        try {
            anchorView = anchor;
            anchorFallbackView = fallback;
            List<PopupItem> items = null;
            if ("bookmark://".equals(currentPath)) {
                items = new ArrayList<PopupItem>();
            } else {
                String parent = PathUtils2.getParentPath(currentPath);
                items = buildMenuItems(parent);
            }
            items.add(0, new PopupItem(title, new PopupItem.OnItemClickListener() {

                @Override
                public void onItemClick(View v, String text) {
                    notifySelected(currentPath, text);
                }

            }).setDivider(items.size() > 0));

            popup.setItems(items);
            popup.setCheckable(false);
            popup.show(anchor, fallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
