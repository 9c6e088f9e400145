package app.vfs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnono.android.widget.FVWebWidget;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.BitmapUtils;
import app.files.CacheCleaner;
import app.files.FileOptions;
import app.files.Logger;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;
import bookmarkdb.BookmarkDatabase;
import bookmarks.BookmarkRepository;
import app.filter.FileFilter;
import nodes.FileNode;

public class BookmarkFile extends BaseFile implements me.gujun.android.taggroup.a_2, FileNode, BookmarkEvents.BookmarkChangeListener {

    public String path;

    public String title;
    public String type;
    /**
     * Path of the target as resolved by BaseFile.createInstance. getText shows it in preference to
     * the raw path.
     */
    private String linkedPath;
    private boolean folder = false;
    /**
     * Stays -1 until it is set. Group nodes from createInstance use 0 when no record matches, and
     * equals compares only this id.
     */
    public long bookmarkId = -1;
    public long parentId;
    public String parentTitle;
    public long createdTime;
    public long usageCount = 0;
    public long dataId;
    public int sortOrder = 0;
    private static final String iconDir = PathUtils2.getAppRoot() + "/data/bookmarkIcons";

    public long getBookmarkId() {
        return bookmarkId;
    }

    public String getType() {
        return type;
    }

    public BookmarkFile(String path) {
        this.path = path;
        this.folder = true;
    }

    /**
     * A null path is stored as "". folder is set only for type "folder", and list then opens such
     * a bookmark through its target path.
     */
    public BookmarkFile(String type, String title, String path) {
        this.type = type;
        this.title = title;
        this.path = path;
        if (path == null)
            this.path = "";
        this.createdTime = System.currentTimeMillis();
        BaseFile f = BaseFile.createInstance(path);
        if (f != null)
            linkedPath = f.getPath();
        folder = "folder".equals(type);
    }

    /**
     * Builds group nodes only; any other scheme gives null. Without a matching record the node
     * stands for the top of the tree, with id and parent 0 and the favorite title.
     */
    public static BaseFile createInstance(String path) {
        if (path.startsWith("bookmark://")) {
            BookmarkFile bmf = new BookmarkFile(path);
            BookmarkRecord record = BookmarkRepository.getInstance().findByPath(path);
            BookmarkRecord parentRecord = record != null ? BookmarkRepository.getInstance().findById(record.parentId) : null;
            bmf.bookmarkId = record == null ? 0 : record.id;
            bmf.parentId = record == null ? 0 : record.parentId;
            bmf.type = "bookmarkgrp";
            bmf.title = record == null ? ResourceHelper.getString(R.string.favorite) : record.name;
            bmf.parentTitle = record == null ? ResourceHelper.getString(R.string.favorite) : parentRecord.name;
            bmf.createdTime = record != null ? record.createdTime : 0L;
            bmf.folder = true;
            bmf.sortOrder = record == null ? 0 : record.sortOrder;
            return bmf;
        }

        return null;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public String getTitle() {
        return title==null?"":title;
    }

    @Override
    public String getText() {
        return linkedPath == null?getPath():linkedPath ;
    }

    @Override
    public String getDisplayPath() {
        return getPath();
    }

    @Override
    public String internalGetThumbnailUrl() {
        return null;
    }

    @Override
    public InputStream getInputStream(FileOptions option) {
        return null;
    }

    @Override
    public OutputStream getOutputStream(FileOptions option) {
        return null;
    }

    @Override
    public boolean isDir() {
        return folder;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public String getAbsolutePath() {
        return getPath();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public long getLastModified() {
        return getCreatedTime();
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Only local "folder" and "file" bookmarks are checked on disk. Every other kind is reported
     * as present.
     */
    @Override
    public boolean isLinkedFileExists() {
        boolean isFolderFile = "folder".equals(type);
        if ((isFolderFile || "file".equals(type)) && PathUtils2.isLocalPath(path))
            return CacheCleaner.exists(path, isFolderFile);

        return true;
    }

    /**
     * Branches are tried in order and the first that applies wins: the two group options, then a
     * folder bookmark listing its target, then the folder-only extras, then the default group
     * listing.
     */
    @Override
    public List list(FileFilter filter, FileOptions option) {
        if (option!=null && option.getBoolean("bookmarkDirectChildren", false) && "bookmarkgrp".equalsIgnoreCase(type))
            return listDirectChildren(filter, option);

        if (option!=null && option.getBoolean("bookmarkGrpOnly", false) && "bookmarkgrp".equalsIgnoreCase(type)) {
            List<FileNode> list = new ArrayList<>();
            addGroupChildren(bookmarkId, path, list, filter);
            return list;
        }

        if ("folder".equals(type)) {
            BaseFile f = BaseFile.createInstance(path);
            return f.list(filter, option);
        }

        boolean showFolder = extras == null? false: extras.getBoolean("bookmark_f_only", false);
        boolean showLocalFolder = extras == null? false: extras.getBoolean("bookmark_local_f_only", false);

        int limit = option==null?-1:option.getInt("limit", -1);
        boolean sortByUsage = option==null?false:option.getBoolean("orderByUsage", false);

        if (showFolder || showLocalFolder) {
            List<BookmarkFile> dataList = BookmarkDatabase.getInstance().queryAll(null, limit, sortByUsage, filter);
            List<FileNode> ret = new ArrayList<>();
            for (BookmarkFile bookmark : dataList) {
                if (!"folder".equals(bookmark.type))
                    continue;
                if (showLocalFolder && !PathUtils2.isLocalPath(bookmark.getPath()))
                    continue;
                bookmark.putExtra("bookmark_up_path", "bookmark://");
                ret.add(bookmark);
            }

            return ret;
        }

        // Group ids are narrowed to int for the query. At the top level (id 0) the query also
        // covers each top-level group, so their bookmarks show up at the root.
        List<Integer> parent = new ArrayList<>();
        long groupId = BookmarkRepository.getInstance().getGroupId(path);
        parent.add((int)groupId);
        if (groupId == 0) {
            List<BookmarkRecord> dataList = BookmarkRepository.getInstance().getChildren(groupId, false);
            for (int i=0; dataList!=null && i<dataList.size(); i++)
                parent.add((int)dataList.get(i).id);
        }
        List<FileNode> ret = BookmarkDatabase.getInstance().query(null, limit , sortByUsage, filter, parent, null);

        if (ret == null)
            ret = new ArrayList<>();

        // Subgroups are prepended next. A group lists its own subgroups, while the root lists the
        // subgroups of each top-level group, built under that group's path.
        if (groupId != 0) {
            addGroupChildren(groupId, path, ret, filter);
        } else {
            List<BookmarkRecord> dataList = BookmarkRepository.getInstance().getChildren(0L, false);
            for (int i=0; dataList!=null && i<dataList.size(); i++) {
                String groupPath = "bookmark://" + BookmarkRepository.getInstance().getPath(dataList.get(i));
                addGroupChildren(dataList.get(i).id, groupPath, ret, filter);
            }
        }

        return ret;
    }

    /**
     * Walks the children backwards and inserts each node at index 0, so subgroups come before
     * existing entries and keep repository order. For example, children [A, B] are visited B then
     * A, giving [A, B, ...bookmarks]. Each node is rebuilt through createInstance from its path,
     * so the filter sees its record fields.
     */
    private void addGroupChildren(long groupId, String groupPath, List ret, FileFilter filter) {
        List<BookmarkRecord> dataList = BookmarkRepository.getInstance().getChildren(groupId, false);
        if (dataList != null && dataList.size() > 0) {
            for (int i=dataList.size() - 1; i>=0; i--) {
                BookmarkRecord record = dataList.get(i);
                BookmarkFile groupFile = (BookmarkFile) BookmarkFile.createInstance(groupPath + (groupPath.endsWith("/")?"":"/") +record.name);
                if (filter==null || filter.accept(groupFile))
                    ret.add(0, groupFile);
            }
        }
    }

    /**
     * Lists this group's own bookmarks, sorted by usage with no limit, with its subgroups placed
     * in front.
     */
    public List listDirectChildren(FileFilter filter, FileOptions option) {
        List<Integer> parent = new ArrayList<>();
        parent.add((int)bookmarkId);
        List<FileNode> ret = BookmarkDatabase.getInstance().query(null, -1, true, filter, parent, null);
        addGroupChildren(bookmarkId, path, ret, filter);
        return ret;
    }

    public void setBookmarkId(long bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    /**
     * Success means exactly one row was removed, and only then is the callback told. For a web
     * bookmark, the icon is deleted when no remaining web bookmark has the same URL key.
     */
    @Override
    public boolean delete(DeleteCallback callback) {
        long count = BookmarkDatabase.getInstance().delete(this);
        if (callback != null && count == 1)
            callback.onDeleted(this);

        if (count==1 && "web".equals(getType())) {
            String path = getPath();
            String urlKey = PathUtils2.getUrlKey(path);
            int refcount = BookmarkDatabase.getInstance().count(getType(), urlKey);
            if (refcount == 0) {
                deleteWebIcon(path);
            }
        }

        return count == 1;
    }

    @Override
    public boolean mkdirs() {
        return false;
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean rename(String newName) {
        return false;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public void setLastModified(long time) {

    }

    /**
     * Identity is the bookmark id alone, so two group nodes without a record (both id 0) compare
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || !(obj instanceof BookmarkFile))
            return false;

        BookmarkFile other = (BookmarkFile)obj;
        return bookmarkId == other.bookmarkId;
    }

    @Override
    public long getChildId() {
        return getBookmarkId();
    }

    @Override
    public CharSequence getTagText() {
        return getTitle();
    }

    /**
     * Any exception is printed and swallowed, so callers get no failure signal.
     */
    public static void deleteWebIcon(String url) {
        try {
            String host = PathUtils2.getHost(url);
            String filePath = iconDir + "/" +host.hashCode() + ".png";
            CacheCleaner.deleteFile(filePath);
            Logger.debug("BookmarkObject", "deleteBookmarkWebIcon " + filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached PNG for the URL's host. If the file is missing or does not decode, it loads
     * the icon through the web widget and caches it. On an exception it returns whatever icon it
     * has so far, which may be null.
     */
    public static Bitmap getWebIcon(String url) {
        Bitmap icon = null;
        try {
            String filePath = iconFilePath(url);
            if (new File(filePath).exists())
                icon = BitmapFactory.decodeFile(filePath);

            if (icon == null) {
                Logger.debug("BookmarkObject", "getBookmarkWebIcon not found, try webwidget");
                icon = FVWebWidget.loadIcon(url);
                saveWebIcon(url, icon);
            }

            return icon;
        } catch (Exception e) {
            e.printStackTrace();
            return icon;
        }
    }

    /**
     * Keeps one file per host, so every URL on the same host shares an icon. String.hashCode can
     * be negative, so a name such as "-123.png" is possible.
     */
    private static String iconFilePath(String url) {
        String host = PathUtils2.getHost(url);
        String filePath = iconDir + "/" +host.hashCode()+ ".png";

        return filePath;
    }

    /**
     * Ignores a null bitmap. It creates the cache directory on the first save, writes PNG at
     * quality 90, and prints and swallows any exception.
     */
    public static void saveWebIcon(String url, Bitmap icon) {
        try {
            if (icon == null)
                return;

            if (!new File(iconDir).exists())
                new File(iconDir).mkdirs();

            String filePath = iconFilePath(url);
            BitmapUtils.saveBitmap(icon, filePath, Bitmap.CompressFormat.PNG, 90);
            Logger.debug("BookmarkObject", "saveBookmarkWebIcon " + filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
